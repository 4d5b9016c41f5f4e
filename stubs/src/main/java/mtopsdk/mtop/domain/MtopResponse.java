/*
 * Stand-in for the mtop SDK's response: the gateway's answer {"api", "v", "ret": ["CODE::message"],
 * "data"}, or a local error code when no answer came.
 */
package mtopsdk.mtop.domain;

import org.json.JSONObject;

import java.util.Arrays;

public class MtopResponse {

    public static final String SUCCESS = "SUCCESS";
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    public enum ResponseSource {
        FRESH_CACHE,
        EXPIRED_CACHE,
        NETWORK_REQUEST
    }

    private String api;
    private String v;
    private String[] ret;
    private String retCode;
    private String retMsg;
    private JSONObject dataJsonObject;
    private byte[] bytedata;
    private int responseCode;
    private ResponseSource source = ResponseSource.NETWORK_REQUEST;

    public MtopResponse() {
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        setRetCode(retCode);
        this.retMsg = retMsg;
        this.ret = new String[]{retCode + "::" + retMsg};
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String[] getRet() {
        return ret;
    }

    /**
     * The first entry "CODE::message" gives the code and the message.
     */
    public void setRet(String[] ret) {
        this.ret = ret;
        if (ret != null && ret.length > 0 && ret[0] != null) {
            String[] parts = ret[0].split("::", 2);
            retCode = parts[0];
            retMsg = parts.length > 1 ? parts[1] : null;
        }
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public void setDataJsonObject(JSONObject dataJsonObject) {
        this.dataJsonObject = dataJsonObject;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public ResponseSource getSource() {
        return source;
    }

    public void setSource(ResponseSource source) {
        this.source = source;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode) || "ERR_SID_INVALID".equals(retCode);
    }

    /**
     * Gateway ("FAIL_SYS_") and client ("ANDROID_SYS_") failures, as opposed to business errors.
     */
    public boolean isSystemError() {
        return retCode == null || retCode.startsWith("FAIL_SYS_") || retCode.startsWith("ANDROID_SYS_");
    }

    @Override
    public String toString() {
        return "MtopResponse[api=" + api + ", v=" + v + ", ret=" + Arrays.toString(ret)
                + ", responseCode=" + responseCode + ", source=" + source + ", data=" + dataJsonObject + "]";
    }
}
