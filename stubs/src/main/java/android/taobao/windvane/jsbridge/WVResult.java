/*
 * Stand-in for WindVane's call result (Alibaba's hybrid H5 container): a JSON object with the
 * result code under "ret" and the data beside it.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";
    public static final String NO_METHOD = "HY_NO_HANDLER";

    private String mRet;
    private JSONObject mData = new JSONObject();

    public WVResult(String ret) {
        mRet = ret;
    }

    public void setResult(String ret) {
        mRet = ret;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    public void addData(String key, String value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject(mData.toString()).put("ret", mRet).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
