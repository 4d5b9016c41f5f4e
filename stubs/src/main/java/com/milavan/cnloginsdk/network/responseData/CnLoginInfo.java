/*
 * Stand-in for the sign-in SDK's login info of the current session (a fastjson bean).
 */
package com.milavan.cnloginsdk.network.responseData;

import java.util.Map;

public class CnLoginInfo {

    private Long cnAccountId;
    private Long employeeId;
    private Map<String, Object> ext;

    public Long getCnAccountId() {
        return cnAccountId;
    }

    public void setCnAccountId(Long cnAccountId) {
        this.cnAccountId = cnAccountId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }
}
