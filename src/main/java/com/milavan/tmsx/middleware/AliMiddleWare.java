package com.milavan.tmsx.middleware;

import android.app.Application;

import com.milavan.tmsx.middleware.component.account.AccountWrapper;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.component.init.AccsAgooWrapper;
import com.milavan.tmsx.middleware.component.init.MTopWrapper;
import com.milavan.tmsx.middleware.component.init.MotuWrapper;
import com.milavan.tmsx.middleware.component.init.OrangeWrapper;
import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;
import com.milavan.tmsx.middleware.component.init.WindvaneWrapper;
import com.milavan.tmsx.middleware.component.upgrade.AppUpgradeWrapper;
import com.milavan.tmsx.middleware.component.ut.UTWrapper;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * 阿里中间件 Wrapper
 */
public class AliMiddleWare {

    private static InitParam sInitParam;

    /**
     * 初始化
     *
     * @param initParam 参数
     */
    public static void initialize(InitParam initParam) {
        sInitParam = initParam;

        LogUtil.initialize(initParam.getLogTag());
        SecurityGuardWrapper.initialize(initParam.getApp());
        MTopWrapper.initialize(initParam.getApp());
        AccsAgooWrapper.initialize(initParam.getApp(), AppUtil.getTtid());
        OrangeWrapper.initialize(initParam.getApp());
        WindvaneWrapper.initialize(initParam.getApp());
        MotuWrapper.initialize(initParam.getApp(), initParam.getChannelId(), AppUtil.getTtid());
        UTWrapper.initialize(initParam.getApp());
        AppUpgradeWrapper.initialize(initParam.getApp(), AppUtil.getTtid(), initParam.getMtlAppFlag());
        AccountWrapper.initialize(initParam.getApp(), UserManager.getInstance());
    }

    /**
     * 获取 Application
     *
     * @return Application
     */
    public static Application getApp() {
        return sInitParam.getApp();
    }

    /**
     * 获取日志 Tag
     *
     * @return 日志 Tag
     */
    public static String getLogTag() {
        return sInitParam.getLogTag();
    }

    /**
     * 获取渠道 Id
     *
     * @return 渠道 Id
     */
    public static String getChannelId() {
        return sInitParam.getChannelId();
    }

    /**
     * 获取 MTL App Flag
     *
     * @return MTL App Flag
     */
    public static String getMtlAppFlag() {
        return sInitParam.getMtlAppFlag();
    }

    /**
     * 初始参数
     */
    public static class InitParam {

        private Application app;
        private String logTag;
        private String channelId;
        private String mtlAppFlag;

        private InitParam(Application application) {
            this.app = application;
        }

        /**
         * 构造初始参数
         *
         * @param application Application
         * @return InitParam
         */
        public static InitParam create(Application application) {
            return new InitParam(application);
        }

        /**
         * 设置日志 Tag
         *
         * @param logTag 日志 Tag
         * @return InitParam
         */
        public InitParam logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        /**
         * 设置渠道 Id
         *
         * @param channelId 渠道 Id
         * @return InitParam
         */
        public InitParam channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * 设置 MTL App Flag
         *
         * @param flag MTL App Flag
         * @return InitParam
         */
        public InitParam mtlAppFlag(String flag) {
            this.mtlAppFlag = flag;
            return this;
        }

        /**
         * 获取 Application
         *
         * @return Application
         */
        public Application getApp() {
            return app;
        }

        /**
         * 获取日志 Tag
         *
         * @return 日志 Tag
         */
        public String getLogTag() {
            return logTag;
        }

        /**
         * 获取渠道 Id
         *
         * @return 渠道 Id
         */
        public String getChannelId() {
            return channelId;
        }

        /**
         * 获取 MTL App Flag
         *
         * @return MTL App Flag
         */
        public String getMtlAppFlag() {
            return mtlAppFlag;
        }
    }
}
