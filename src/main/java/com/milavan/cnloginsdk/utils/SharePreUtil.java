/*
 * Persists the login SDK's session values in one private SharedPreferences file, one key per
 * value: token, sid, account and employee ids, the full-info JSON, and the avatar URL and file
 * name. Every setter opens the file, writes one key and commits. Every getter reads one key with
 * its own default. All methods return early, or return null, when the context is null.
 * getCnFullInfo also rebuilds a CnFullInfo from the stored JSON and hands it to the
 * CNSessionManager singleton, so reading it refreshes the in-memory session.
 */
package com.milavan.cnloginsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.milavan.cnloginsdk.config.CNSessionManager;
import com.milavan.cnloginsdk.network.responseData.CnCompanyInfo;
import com.milavan.cnloginsdk.network.responseData.CnFullInfo;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePreUtil {
    private static final String TAG = "CnLoginSDK.SharePreUtil";

    /**
     * Name of the single preferences file that holds every key below; clear wipes this whole file.
     */
    private final static String CNLOGINSDK_PREF = "CnLoginSDK_sharedPref";

    private final static String CNLOGINSDK_TOKEN_KEY = "CnLoginSDK_token";
    private final static String CNLOGINSDK_SID_KEY = "CnLoginSDK_sid";
    private final static String CNLOGINSDK_EMPLOYEEID_KEY = "CnLoginSDK_employeeId";
    private final static String CNLOGINSDK_CNACCOUNTID_KEY = "CnLoginSDK_cnAccountId";
    private final static String CNLOGINSDK_CNFULLINFO_KEY = "CnLoginSDK_cnFullInfo";
    private final static String CNLOGINSDK_AVATAR_URL = "CnLoginSDK_avatarUrl";
    /**
     * These strings are the names stored on disk, so renaming one leaves values already saved
     * under the old name unreachable.
     */
    private final static String CNLOGINSDK_AVATAR_FILENAME = "CnLogiSDK_avatar_fileName";

    public static void setToken(Context context,String token){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(CNLOGINSDK_TOKEN_KEY,token);
        // commit blocks the calling thread until the write reaches disk, unlike apply; every
        // setter here does the same.
        editor.commit();
    }

    public static String getToken(Context context){
        if (context == null){
            return null;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        return pre.getString(CNLOGINSDK_TOKEN_KEY,null);
    }

    public static void setSid(Context context,String sid){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(CNLOGINSDK_SID_KEY,sid);
        editor.commit();
    }

    public static String getSid(Context context){
        if (context == null){
            return null;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        return pre.getString(CNLOGINSDK_SID_KEY,null);
    }

    public static void setCnAccountId(Context context,Long id){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // A null id is stored as 0, the same value getCnAccountId returns when the key was never
        // written, so the two cases cannot be told apart on read.
        editor.putLong(CNLOGINSDK_CNACCOUNTID_KEY,id == null ? 0 : id);
        editor.commit();
    }

    public static Long getCnAccountId(Context context) {
        if (context == null){
            return null;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        // Once the context is present this never returns null: an unset key yields 0.
        return pre.getLong(CNLOGINSDK_CNACCOUNTID_KEY,0L);
    }

    public static void setEmployeeId(Context context,Long employeeId){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // A null employee id is stored as 0, while an unset key reads back as -1 in getEmployeeId,
        // so "null was saved" and "never saved" give different results.
        editor.putLong(CNLOGINSDK_EMPLOYEEID_KEY,employeeId == null ? 0 : employeeId);
        editor.commit();
    }

    public static Long getEmployeeId(Context context) {
        if (context == null){
            return null;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        return pre.getLong(CNLOGINSDK_EMPLOYEEID_KEY,-1);
    }

    public static void clear(Context context) {
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Removes every key in the file in one commit, including the full info and avatar entries,
        // not only the token and ids.
        editor.clear();
        editor.commit();
    }

    public static void setCnFullInfo(Context context, String dataString){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Stores the raw string unchanged; getCnFullInfo later expects a JSON object with
        // cnAccountWLUserInfo and cnAccountWLEmployeeInfos members.
        editor.putString(CNLOGINSDK_CNFULLINFO_KEY,dataString);
        editor.commit();
    }

    public static CnFullInfo getCnFullInfo(Context context) {
        if (context == null){
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        String fullInfoJson = sharedPreferences.getString(CNLOGINSDK_CNFULLINFO_KEY,null);
        if (fullInfoJson == null){
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(fullInfoJson);
        } catch (JSONException e) {
            // Malformed stored JSON yields null and leaves CNSessionManager untouched.
            return null;
        }
        String cnUserInfoJson = null, cnCompanyInfoJson = null;
        if (jsonObject != null) {
            // optString returns a nested object or array as its JSON text, and an empty string
            // when the member is missing.
            cnUserInfoJson = jsonObject.optString("cnAccountWLUserInfo");
            cnCompanyInfoJson = jsonObject.optString("cnAccountWLEmployeeInfos");
        }
        // The user info is parsed as one object and the employee infos as a list, both with
        // fastjson rather than org.json.
        CnUserInfo cnUserInfo = com.alibaba.fastjson.JSONObject.parseObject(cnUserInfoJson,CnUserInfo.class);
        List<CnCompanyInfo> companyInfos = com.alibaba.fastjson.JSONObject.parseArray(cnCompanyInfoJson,CnCompanyInfo.class);

        CnFullInfo cnFullInfo = new CnFullInfo();
        cnFullInfo.setCnUserInfo(cnUserInfo);
        cnFullInfo.setCnCompanyInfos(companyInfos);
        // Side effect: each successful read replaces the session manager's full info with this
        // freshly built object.
        CNSessionManager.getInstance().setCnFullInfo(cnFullInfo);
        return cnFullInfo;
    }

    public static void saveAvatarUrl(Context context, String imgUrl){
        if (context == null){
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(CNLOGINSDK_AVATAR_URL,imgUrl);
        editor.commit();
    }

    public static String getAvatarUrl(Context context) {
        if (context == null){
            return null;
        }
        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        // Returns null when no URL was saved.
        return pre.getString(CNLOGINSDK_AVATAR_URL,null);
    }

    public static void saveAvatarFileName(Context context, String newFileName) {
        if (context == null){
            return;
        }

        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(CNLOGINSDK_AVATAR_FILENAME,newFileName);
        editor.commit();
    }

    public static String getAvatarFileName(Context context) {
        if (context == null){
            return null;
        }

        SharedPreferences pre = context.getSharedPreferences(CNLOGINSDK_PREF,Context.MODE_PRIVATE);
        // Unlike the other string getters, an unset file name reads back as an empty string rather
        // than null.
        return pre.getString(CNLOGINSDK_AVATAR_FILENAME,"");
    }
}
