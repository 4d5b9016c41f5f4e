/*
 * Stand-in for ACCS's app receiver: binding results and the service of each service id.
 */
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {

    void onBindApp(int errorCode);

    void onUnbindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onUnbindUser(int errorCode);

    void onSendData(String dataId, int errorCode);

    void onData(String userId, String dataId, byte[] bytes);

    String getService(String serviceId);

    Map<String, String> getAllServices();
}
