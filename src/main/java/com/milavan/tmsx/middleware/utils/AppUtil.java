/*
 * Static helpers for the app's package, version, device and launch state. Several read the
 * Application from AliMiddleWare, so it must be set up first. getTtid and getAppId build
 * identifier strings from the channel, app flag, version name and the app key from
 * SecurityGuardWrapper. isAliyunOsSystem runs getprop and caches the result in a static field, and
 * getAppId relies on that check. Other methods wrap PackageManager lookups, turning a missing
 * package into -1, null or false.
 */
package com.milavan.tmsx.middleware.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class AppUtil {

    private static final String TAG = "AppUtil";

    private static final String SYS_PROP_YUNOS_MODEL = "ro.yunos.model";

    /**
     * Cached output of getprop; null means it has not been read yet or the read failed, so the
     * check runs again on the next call.
     */
    private static String sYunOSModelName;

    /**
     * True only when the manifest flags include FLAG_DEBUGGABLE; StageUtil uses this to decide
     * whether stages other than ONLINE are allowed.
     */
    public static boolean isDebugMode() {
        return (AliMiddleWare.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        LogUtil.i(TAG, "getPackageName, packageName: " +packageName);
        return packageName;
    }

    public static String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = AliMiddleWare.getApp().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    AliMiddleWare.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing here
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Returns -1 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null when the package is not found; getTtid then appends it as the text null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports whether the package lookup succeeds; a NameNotFoundException prints its trace and
     * yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        LogUtil.d(TAG, "isAppInstalled, packageName: " + packageName);
        PackageInfo pkgInfo;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pkgInfo = null;
        }
        return pkgInfo != null;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * Null or empty paths are ignored. From SDK 24 on the file is shared through a content URI from
     * the FileProvider whose authority is the package name plus ".provider". That provider must be
     * declared in the manifest, or getUriForFile throws. Other SDKs use a plain file URI.
     */
    public static void installApk(Context context, String apkPath) {
        LogUtil.d(TAG, "installApk, apkPath: " + apkPath);

        if (TextUtils.isEmpty(apkPath)) {
            LogUtil.e(TAG, "installApk, apkPath is empty");
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and the read
            // grant lets the installer open the content URI.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    context, getPackageName(context) + ".provider", file);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        context.startActivity(installIntent);
    }

    public static String getChannelId() {
        String channel = AliMiddleWare.getChannelId();
        LogUtil.i(TAG, "getChannelId, channel: " + channel);
        return channel;
    }

    public static String getAppId() {
        // The suffix marks the OS: the app key plus @aliyunos when the YunOS model property is
        // set, otherwise plus @android.
        if (isAliyunOsSystem()) {
            return SecurityGuardWrapper.getInstance().getCurrentAppKey() + "@aliyunos";
        } else {
            return SecurityGuardWrapper.getInstance().getCurrentAppKey() + "@android";
        }
    }

    public static String getTtid() {
        String ttid = getChannelId() + "@" + AliMiddleWare.getMtlAppFlag() +
                "_android_" + getVersionName(AliMiddleWare.getApp());
        LogUtil.i(TAG, "getTtid, ttid: " + ttid);
        return ttid;
    }

    public static String getImei(Context context) {
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.e(TAG, "", e);
        }
        return imei;
    }

    public static boolean isAliyunOsSystem() {
        if (sYunOSModelName == null) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            try {
                // Runs the shell getprop command for the model property, whose first output line
                // is the value.
                Process process = Runtime.getRuntime().exec("getprop " + SYS_PROP_YUNOS_MODEL);
                inputStream = process.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                // readLine gives null when there is no output, which leaves the cache unset. An
                // empty line is cached as empty, so from then on the system reads as not YunOS
                // without running getprop again.
                sYunOSModelName = bufferedReader.readLine();
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return !TextUtils.isEmpty(sYunOSModelName);
    }

    /**
     * 杀进程
     */
    public static void killProcess() {
        // Kills the current process by its own pid.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void restartApplication(Activity activity) {
        if (activity != null) {
            Context ctx = activity.getBaseContext();
            PackageManager pm = ctx.getPackageManager();
            // The launch intent is null for packages without a launcher activity, and then nothing
            // starts.
            Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
            if (intent != null) {
                // CLEAR_TOP clears any activities above an existing instance of the launch
                // activity rather than stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }
}
