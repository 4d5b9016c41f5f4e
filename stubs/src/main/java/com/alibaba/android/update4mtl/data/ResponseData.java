/*
 * Stand-in for the update server's answer (a fastjson bean).
 */
package com.alibaba.android.update4mtl.data;

public class ResponseData {

    public boolean hasAvailableUpdate;
    public UpdateInfo updateInfo;

    public static class UpdateInfo {
        public String version;
        public String info;
        public String url;
        public String patchUrl;
        public String md5;
        public String pri;
    }
}
