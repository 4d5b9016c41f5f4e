/*
 * Stand-in for the mtop SDK's client instance: it holds the sessions that requests carry.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {

    private static final Map<String, Mtop> sInstances = new HashMap<>();

    private final Map<String, String[]> mSessions = new HashMap<>();

    private Mtop() {
    }

    /**
     * One instance per id; the context and ttid are not kept (requests carry their own ttid).
     */
    public static synchronized Mtop instance(String instanceId, Context context, String ttid) {
        Mtop mtop = sInstances.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop();
            sInstances.put(instanceId, mtop);
        }
        return mtop;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        // the gateway is the "mtop.gateway" setting, whatever the environment
        return this;
    }

    public Mtop logSwitch(boolean on) {
        // the stand-in needs no such setting
        return this;
    }

    /**
     * Remembers the session (sid, user id) of an account kind; requests carry the latest one.
     */
    public synchronized void registerMultiAccountSession(String userInfo, String sid, String userId) {
        mSessions.put(userInfo, new String[]{sid, userId});
    }

    /**
     * The session registered for the account kind: {sid, userId}, or null.
     */
    public synchronized String[] getMultiAccountSession(String userInfo) {
        return mSessions.get(userInfo);
    }
}
