/*
 * Stand-in for the mtop SDK's client instance: it holds the context, ttid, environment and the
 * sessions that requests carry.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {

    private static final Map<String, Mtop> sInstances = new HashMap<>();

    private final Context mContext;
    private final String mTtid;
    private EnvModeEnum mEnvMode = EnvModeEnum.ONLINE;
    private boolean mLogOn;
    private final Map<String, String[]> mSessions = new HashMap<>();

    private Mtop(Context context, String ttid) {
        mContext = context;
        mTtid = ttid;
    }

    public static synchronized Mtop instance(String instanceId, Context context, String ttid) {
        Mtop mtop = sInstances.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop(context, ttid);
            sInstances.put(instanceId, mtop);
        }
        return mtop;
    }

    public static synchronized Mtop instance(Context context) {
        return instance(null, context, null);
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        mEnvMode = envMode;
        return this;
    }

    public Mtop logSwitch(boolean on) {
        mLogOn = on;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTtid() {
        return mTtid;
    }

    public EnvModeEnum getEnvMode() {
        return mEnvMode;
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
