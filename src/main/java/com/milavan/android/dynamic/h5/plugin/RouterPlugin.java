/*
 * Opens an external URL for the page's "open" action. It fires an ACTION_VIEW intent with the
 * given url and then reports success, while parse errors or a failed start are reported as errors.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONObject;

/**
 * H5页面操作外部路由插件
 */

public class RouterPlugin extends WVApiPlugin {
    private static final String TAG = "RouterPlugin";

    @Override
    protected boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute action: " + action +", params: " + params);

        if("open".equals(action)){
            try {
                JSONObject jsonObject = new JSONObject(params);
                String url = jsonObject.getString("url");

                // If no app can handle the url, startActivity throws and the catch sends the
                // message, so success is sent only after the start has returned.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the start work when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                if (callback != null){
                    callback.success();
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "execute exception", e);
                if (callback != null){
                    callback.error(e.getMessage());
                }
            }

            return true;
        }

        return false;
    }
}
