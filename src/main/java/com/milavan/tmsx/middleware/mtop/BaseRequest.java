/*
 * Request data object holding an API name, a version and two flags, with bean-style accessors over
 * public fields that start as empty strings and false. BaseMTopBusiness reads NEED_ECODE to decide
 * whether to attach the logged-in session.
 */
package com.milavan.tmsx.middleware.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BaseRequest implements IMTOPDataObject {

    public String API_NAME = "";
    public String VERSION = "";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

}
