/*
 * Stand-in for the sign-in SDK's session holder: answers from the session that CNLoginManager
 * stores through SharePreUtil.
 */
package com.milavan.cnloginsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.milavan.cnloginsdk.CNLoginSDK;
import com.milavan.cnloginsdk.network.responseData.CnFullInfo;
import com.milavan.cnloginsdk.network.responseData.CnLoginInfo;
import com.milavan.cnloginsdk.utils.SharePreUtil;

import java.util.HashMap;
import java.util.Map;

public class CNSessionManager {

    private static final CNSessionManager sInstance = new CNSessionManager();

    public static CNSessionManager getInstance() {
        return sInstance;
    }

    public String getCnSid() {
        return SharePreUtil.getSid(CNLoginSDK.getContext());
    }

    public Long getCnAccountId() {
        return SharePreUtil.getCnAccountId(CNLoginSDK.getContext());
    }

    /**
     * Null when no one is signed in. An account with an employee id signed in as an employee.
     */
    public CnLoginInfo getCnLoginInfo() {
        Context context = CNLoginSDK.getContext();
        if (TextUtils.isEmpty(getCnSid())) {
            return null;
        }
        Long employeeId = SharePreUtil.getEmployeeId(context);
        Map<String, Object> ext = new HashMap<>();
        ext.put("employeeAccountLogin", employeeId != null && employeeId > 0);
        CnLoginInfo cnLoginInfo = new CnLoginInfo();
        cnLoginInfo.setCnAccountId(getCnAccountId());
        cnLoginInfo.setEmployeeId(employeeId);
        cnLoginInfo.setExt(ext);
        return cnLoginInfo;
    }

    /** The answers come from SharePreUtil's store, so the full info is not kept here. */
    public void setCnFullInfo(CnFullInfo cnFullInfo) {
    }
}
