/*
 * Answers script queries about the app, the device and the network. getDeviceInfo gathers package
 * name, app name, version and device model and replies on the calling thread. getNetworkInfo hands
 * its work to a shared single-thread executor, because it reads network state and pings each DNS
 * server, which blocks. The result is then posted to the main looper before the script callback
 * runs. The private helpers turn lookup, HTTP and ping failures into the exception message as a
 * string instead of throwing.
 */
package com.milavan.android.dynamic.weex.module;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.utils.NetworkUtil;
import com.milavan.android.dynamic.utils.OkHttpUtil;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXAppInfo extends WXModule {
    private static final String TAG = "WXAppInfo";
    /**
     * Bound to the main looper, so results built on the executor are delivered to the callback on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance shares one worker thread and concurrent getNetworkInfo calls run
     * one after another rather than in parallel.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    @JSMethod()
    public void getDeviceInfo(JSCallback callback) {
        JSONObject jsonObject = new JSONObject();
        //应用包名
        jsonObject.put("packageName", GlobalHolder.getApplication().getPackageName());
        //应用名称
        jsonObject.put("appName", AppUtil.getAppName());
        //应用版本
        jsonObject.put("appVersion", AppUtil.getVersionName(GlobalHolder.getApplication()));
        //设备型号
        jsonObject.put("machineName", Build.MODEL);
        // The one-argument constructor gives code "0" and message "OK"; the JSON object is the
        // payload.
        WXResponse<JSONObject> response = new WXResponse<>(true);
        response.data = jsonObject;
        callback.invoke(response);
    }

    @JSMethod
    public void getNetworkInfo(JSCallback callback) {
        // Pinging can take seconds per server, so the whole gathering step runs off the caller's
        // thread.
        sExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("netAvailable", NetworkUtil.getInstance(GlobalHolder.getApplication()).isNetworkAvailable());
                jsonObject.put("netType", NetworkUtil.getInstance(GlobalHolder.getApplication()).getCurrentNetworkType());
                jsonObject.put("ip", NetworkUtil.getInstance(GlobalHolder.getApplication()).getLocalIpAddress());
                // May contain an exception message instead of server addresses when the reflective
                // lookup fails (see getDnsList).
                List<String> dnsList = getDnsList();
                JSONObject dnsResult = new JSONObject();
                // With no servers found, dnsResult stays an empty object rather than being left
                // out of the reply.
                if (dnsList != null && !dnsList.isEmpty()) {
                    for (String dns : dnsList) {
                        // Servers are pinged one at a time, so the total wait grows with the
                        // number of DNS entries.
                        String pingResult = ping(dns);
                        dnsResult.put(dns, pingResult);
                    }
                }
                jsonObject.put("dnsResult", dnsResult);
                // The callback is invoked only after every ping has finished and only from the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WXResponse<JSONObject> response = new WXResponse<>(true);
                        response.data = jsonObject;
                        callback.invoke(response);
                    }
                });
            }
        });
    }

    private String parseHostGetIPAddress(String host) {
        try {
            // Resolves the host and keeps only the first address, returning an empty string when
            // the array is null or empty.
            InetAddress[] allAddress = InetAddress.getAllByName(host);
            return allAddress != null && allAddress.length > 0 ? allAddress[0].getHostAddress() : "";
        } catch (UnknownHostException e) {
            // On a failed lookup the exception message is returned in place of an address, so
            // callers receive a string either way.
            return e.getMessage();
        }
    }

    private String sendGet(String url) {
        try {
            // Sends a GET with an empty header map and returns the body text; an IOException
            // yields its message instead.
            return OkHttpUtil.http(url, new HashMap<String, String>(), null).body().string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    private String ping(String ip) {
        try {
            // Runs the system ping with three probes (-c 3) and a run-time limit (-w 100) against
            // the given address.
            Process process = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
            // Blocks until the ping process exits; its exit status alone decides the result.
            int status = process.waitFor();
            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                // The output is read to the end before the process is destroyed, but the returned
                // value depends only on the exit status.
                buffer.append(line);
            }
            in.close();
            process.destroy();
            // Exit status 0 means the ping succeeded; any other status gives the failure text.
            if (status == 0) {
                return "成功";
            } else {
                return "失败";
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // On IOException or InterruptedException the exception message is returned as the
            // result for this address.
            return e.getMessage();
        }
    }

    /**
     * 通过反射读取系统属性中的DNS列表
     */
    private List<String> getDnsList() {
        // Reads net.dns1 to net.dns4 through the reflective SystemProperties.get(String), skipping
        // null, empty and repeated values, so two keys holding the same server give one entry.
        List<String> dnsList = new ArrayList<>();
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            String[] dnsName = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String key : dnsName) {
                String value = (String) method.invoke(null, key);
                if (value != null && !"".equals(value) && !dnsList.contains(value)) {
                    dnsList.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any reflection failure the exception message is added as an entry, so the list is
            // never empty after an error and the ping loop in getNetworkInfo receives that text
            // too.
            dnsList.add(e.getMessage());
        }
        return dnsList;
    }

}
