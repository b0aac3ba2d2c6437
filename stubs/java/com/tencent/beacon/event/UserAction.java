/*
 * Stand-in for the Beacon analytics SDK (com.tencent.beacon.event.UserAction). Written for YSDK's
 * build and tests; not the vendor's code. Nothing is uploaded: every accepted event is recorded in
 * memory together with the user id, app key and channel in force, and tests read them back with
 * getRecordedEvents() (an accessor of this stand-in only).
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.beacon.upload.TunnelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserAction {
    private static final String TAG = "BeaconStub";
    private static final String PREFS = "beacon_stub";
    private static final String KEY_QIMEI = "qimei";

    private static Context context;
    private static String appKey;
    private static String channelId;
    private static String userId;
    private static String qimei;
    private static boolean logAble;
    private static final Map<String, TunnelInfo> tunnels = new HashMap<String, TunnelInfo>();
    private static final List<RecordedEvent> events = new ArrayList<RecordedEvent>();

    /** One event as the stand-in received it. */
    public static class RecordedEvent {
        public final String name;
        public final boolean success;
        public final long useTime;
        public final long costTime;
        public final Map<String, String> params;
        public final boolean realtime;
        /** true for an event sent to a tunnel, false for the main stream. */
        public final boolean tunnel;
        /** The tunnel's app key for a tunnel event, the main app key otherwise. */
        public final String appKey;
        public final String userId;
        public final String channelId;

        RecordedEvent(String name, boolean success, long useTime, long costTime, Map<String, String> params,
                      boolean realtime, boolean tunnel, String appKey, String userId, String channelId) {
            this.name = name;
            this.success = success;
            this.useTime = useTime;
            this.costTime = costTime;
            this.params = params;
            this.realtime = realtime;
            this.tunnel = tunnel;
            this.appKey = appKey;
            this.userId = userId;
            this.channelId = channelId;
        }

        @Override
        public String toString() {
            return (tunnel ? "tunnel " : "") + "event " + name + " success=" + success + " useTime=" + useTime
                    + " costTime=" + costTime + " realtime=" + realtime + " appKey=" + appKey
                    + " userId=" + userId + " channel=" + channelId + " params=" + params;
        }
    }

    public static synchronized void initUserAction(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_QIMEI, null);
        if (qimei == null) {
            qimei = stored != null ? stored : newId();
        }
        if (stored == null) {
            sp.edit().putString(KEY_QIMEI, qimei).apply();
        }
    }

    public static synchronized void setLogAble(boolean logAble, boolean detail) {
        UserAction.logAble = logAble;
    }

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void setChannelID(String channel) {
        channelId = channel;
    }

    public static synchronized void setUserID(String id) {
        userId = id;
    }

    /** A stable id for this install: generated once, kept in the stand-in's preferences after init. */
    public static synchronized String getQIMEI() {
        if (qimei == null) {
            qimei = newId();
        }
        return qimei;
    }

    public static synchronized void registerTunnel(TunnelInfo info) {
        if (info != null && info.getAppKey() != null) {
            tunnels.put(info.getAppKey(), info);
        }
    }

    /** Records an event on the main stream. Refused (false) before init or without an event name. */
    public static synchronized boolean onUserAction(String eventName, boolean isSuccess, long useTime, long costTime,
                                                    Map<String, String> params, boolean realtime) {
        if (context == null || eventName == null || eventName.length() == 0) {
            return false;
        }
        record(new RecordedEvent(eventName, isSuccess, useTime, costTime, copy(params), realtime, false,
                appKey, userId, channelId));
        return true;
    }

    /** Records an event on a registered tunnel. Refused (false) before init or for an unknown tunnel key. */
    public static synchronized boolean onUserActionToTunnel(String tunnelAppKey, String eventName, boolean isSuccess,
                                                            long useTime, long costTime, Map<String, String> params,
                                                            boolean realtime, boolean flag) {
        if (context == null || eventName == null || eventName.length() == 0 || !tunnels.containsKey(tunnelAppKey)) {
            return false;
        }
        record(new RecordedEvent(eventName, isSuccess, useTime, costTime, copy(params), realtime, true,
                tunnelAppKey, userId, channelId));
        return true;
    }

    /** Stand-in only (for tests): the events recorded so far, oldest first. */
    public static synchronized List<RecordedEvent> getRecordedEvents() {
        return Collections.unmodifiableList(new ArrayList<RecordedEvent>(events));
    }

    /** Stand-in only (for tests): forgets the recorded events. */
    public static synchronized void clearRecordedEvents() {
        events.clear();
    }

    private static void record(RecordedEvent event) {
        events.add(event);
        if (logAble) {
            Log.d(TAG, event.toString());
        }
    }

    private static Map<String, String> copy(Map<?, ?> params) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                out.put(e.getKey() == null ? null : String.valueOf(e.getKey()),
                        e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return Collections.unmodifiableMap(out);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
