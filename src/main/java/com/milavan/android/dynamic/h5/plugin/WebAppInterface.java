/*
 * Lets a page control its hosting H5ContainerActivity through two actions. "setNaviBarMoreItem"
 * sets the text of the title bar's extra item, and "pop" closes the page. Both first check that
 * mContext is an H5ContainerActivity and send an error with no message otherwise; any other action
 * returns false.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONObject;

/**
 * 针对应用层的一些操作封装。
 *
 * 目前这里有两个操作：
 * 一是设置应用的Title右上角，设置一个更多项。
 * 二是实现一个原生的pop动作。
 *
 */
public class WebAppInterface extends WVApiPlugin {
    private static final String TAG = "WebAppInterface";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute action: " + action +", params: " + JSON.toJSONString(params));

        if("setNaviBarMoreItem".equals(action)){
            setNaviBarMoreItem(callback, params);
            return true;
        } else if ("pop".equals(action)) {
            doH5Pop(callback, params);
            return true;
        }

        return false;
    }

    private void setNaviBarMoreItem(WVCallBackContext callback, String params) {
        LogUtil.d(TAG, "setNaviBarMoreItem");

        if(mContext != null && (mContext instanceof H5ContainerActivity)){
            LogUtil.d(TAG, "setNaviBarMoreItem success");

            try {
                JSONObject jsonObject = new JSONObject(params);
                // getString throws when name is missing, so hiding the item needs an explicit
                // empty string: name "" hides it, while "Share" shows it with that text.
                String moreItemTitle = jsonObject.getString("name");

                // 强制转换
                H5ContainerActivity h5ContainerActivity = (H5ContainerActivity)mContext;
                h5ContainerActivity.setTitleMoreVisibility(!TextUtils.isEmpty(moreItemTitle));
                h5ContainerActivity.setTitleBarMoreText(moreItemTitle);

                if (callback != null) {
                    callback.success();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "setNaviBarMoreItem exception", e);
                if (callback != null) {
                    callback.error(e.getMessage());
                }
            }
        }else{
            LogUtil.e(TAG, "setNaviBarMoreItem fail");
            if (callback != null) {
                // error() with no arguments gives the page no message, unlike the exception path,
                // which passes e.getMessage().
                callback.error();
            }
        }
    }

    private  void doH5Pop(WVCallBackContext callback, String params){
        LogUtil.d(TAG, "doH5Pop");

        // The same host check as in setNaviBarMoreItem; with any other context nothing is closed.
        if(mContext != null && (mContext instanceof  H5ContainerActivity)){
            LogUtil.d(TAG, "doH5Pop success");

            H5ContainerActivity h5ContainerActivity = (H5ContainerActivity)mContext;
            // finish closes the whole activity, so the success callback below is sent after the
            // page has been told to close.
            h5ContainerActivity.finish();

            if(callback != null){
                callback.success();
            }
        }else{
            LogUtil.e(TAG, "doH5Pop fail");
            if (callback != null){
                callback.error();
            }
        }
    }
}
