/*
 * Holds sandbox payment settings in static fields that any caller can read or overwrite: offer id,
 * Midas key, open id, session type and session id, plus an enabled flag and a ready flag. Every
 * string starts empty, so SandboxPay sees an empty offer id until setOfferId runs.
 */
package com.tencent.ysdk.module.sandbox;

import com.tencent.ysdk.libware.log.Logger;

public class SandboxConfig {

    private static String offerId = "";
    private static String midasKey = "";
    private static String openId = "";
    private static String sessionType = "";
    private static String sessionId = "";

    private static boolean enabled = false;
    private static boolean ready = false;

    /**
     * Once set, ready stays true for the rest of the process, because nothing here clears it.
     */
    public static void setReady(){
        ready = true;
    }

    public static boolean isReady(){
        return ready;
    }

    public static void setOfferId(String offerId){
        Logger.info("sandbox","setOfferId: "+offerId);
        SandboxConfig.offerId = offerId;
    }

    public static String getOfferId(){
        return SandboxConfig.offerId;
    }

    /**
     * Logs only that the key was set; setOfferId logs its value.
     */
    public static void setMidasKey(String key){
        Logger.info("sandbox","setMidasKey");
        SandboxConfig.midasKey = key;
    }

    public static String getMidasKey(){
        return SandboxConfig.midasKey;
    }

    public static String getOpenId(){
        return SandboxConfig.openId;
    }

    public static void setOpenId(String openId){
        SandboxConfig.openId = openId;
    }

    public static void setEnabled(boolean val){
        SandboxConfig.enabled = val;
    }

    public static String getSessionType() {
        return sessionType;
    }

    public static void setSessionType(String sessionType) {
        SandboxConfig.sessionType = sessionType;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        SandboxConfig.sessionId = sessionId;
    }

}
