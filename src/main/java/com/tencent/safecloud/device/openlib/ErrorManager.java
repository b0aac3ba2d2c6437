/*
 * Keeps one process-wide map from eError code strings to messages, which SDK code fills as it runs
 * and clears when init starts and when each token request starts. addError keeps only the first
 * message per code, and addTime builds a ";"-joined list under code "500". The readers return a
 * flag, the map as text or the live map itself. catchMsg turns an exception into text limited to
 * stack frames from the SDK package, for use as such a message.
 */
package com.tencent.safecloud.device.openlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorManager {
    public enum eError {
        ERROR_INIT("000"),//初始化失败
        ERROR_LOAD_SO("101"),//加载SO库失败
        ERROR_LOAD_CORE("102"),//加载核心库失败
        ERROR_DATA("103"),

        ERROR_GEN_TOKEN("104"),//token
        ERROR_GEN_TOKEN_NET("105"),//网络失败
        ERROR_GEN_TOKEN_OTHER("106"),//其他
        ERROR_GEN_TOKEN_PARSER("107"),//解析失败
        ERROR_GEN_FP("108"),//获取失败
        ERROR_GEN_FP_PARSER("109"),// 解析失败
        ERROR_GEN_FP_NET("110"),//网络失败
        ERROR_GEN_FP_OTHER("111"),//其他

        ERROR_T1("200"),
        ERROR_T1_1("201"),
        ERROR_T1_2("202"),
        ERROR_T1_3("203"),
        ERROR_T1_4("204"),
        ERROR_T1_5("205"),
        ERROR_T1_6("206"),
        ERROR_T1_7("207"),
        ERROR_T1_8("208"),
        ERROR_T1_9("209"),
        ERROR_T1_10("210"),
        ERROR_T1_11("211"),
        ERROR_T1_12("212"),
        ERROR_T1_13("213"),

        ERROR_T2("220"),
        ERROR_T2_1("221"),
        ERROR_T2_2("222"),
        ERROR_T2_3("223"),
        ERROR_T2_4("224"),
        ERROR_T2_5("225"),
        ERROR_T2_6("226"),
        ERROR_T2_7("227"),
        ERROR_T2_8("228"),
        ERROR_T2_9("229"),
        ERROR_T2_10("230"),


        ERROR_T3("240"),
        ERROR_T3_1("241"),
        ERROR_T3_2("242"),
        ERROR_T3_3("243"),
        ERROR_T3_4("244"),
        ERROR_T3_5("245"),
        ERROR_T3_6("246"),
        ERROR_T3_7("247"),
        ERROR_T3_8("248"),
        ERROR_T3_9("249"),

        ERROR_DEV_T("250"),


        ERROR_TIMEOUT("300"),//超时

        ERROR_NULL_DATA("400"),//数据为空
        ERROR_NULL_DATA1("401"),
        ERROR_NULL_DATA2("402"),//数据为空


        ERROR_TIMEALL("500"),

        ERROR_GETID("600"),//getid

        ERROT_END("10000");
        private String code;

        private eError(String code) {
            this.code = code;
        }

        public final String code() {
            return code;
        }
    }

    /**
     * These values match what SCInterface returns: -1 for an empty app id, -2 for failed or
     * missing init, and -3 is passed to onFail when no core instance exists.
     */
    public static final int ERR_NONE = 0;// 成功
    public static final int ERR_ARGUMENTS = -1;// Appid无效
    public static final int ERR_INIT = -2;// 核心库初始化失败
    public static final int ERR_GENERINIT = -3;//核心库未初始化
    public static final int ERR_TOKEN = -4;//生成指纹失败
    public static final int ERR_GETID = -5;//获取设备ID失败

    /**
     * Keys are eError code strings and values are messages; the map is static, so it is shared by
     * the whole process and lasts until clearError.
     */
    private static ConcurrentHashMap errorMap = new ConcurrentHashMap();

    public static void addError(eError err, String[] msgs) {
        // The first message per code wins; later calls with the same code are ignored until that
        // entry is removed or the map is cleared.
        if (!errorMap.containsKey(err.code())) {
            String msg = "";
            // Null or empty msgs still record the code, with "" as the message; only msgs[0] is
            // ever kept.
            if (msgs != null && msgs.length > 0) {
                msg = msgs[0];
                errorMap.put(err.code(), msg);
            } else {
                errorMap.put(err.code(), msg);
            }
        }
    }

    /**
     * Synchronized so that two calls here cannot interleave their read and write of the same
     * entry.
     */
    public static synchronized void addTime(String time) {
        if (!errorMap.containsKey(eError.ERROR_TIMEALL.code())) {
            // A null or empty time is skipped only when no entry exists yet; once one exists it is
            // appended anyway, so "scence=3" followed by "" gives "scence=3;".
            if (!CheckUtils.isNullStr(time)) {
                errorMap.put(eError.ERROR_TIMEALL.code(), time);
            }
        } else {
            String oldMsg = (String) errorMap.get(eError.ERROR_TIMEALL.code());
            String msg = oldMsg + ";" + time;
            errorMap.put(eError.ERROR_TIMEALL.code(), msg);
        }
    }

    public static boolean hasError() {
        // Any entry counts, including the ERROR_INIT entry that startWithAppId records before its
        // checks.
        if (!errorMap.isEmpty())
            return true;
        return false;
    }

    public static String catchMsg(Throwable e) {
        String err = " unknown";
        try {
            if (e == null) {
                return err;
            }
            // Adds one "{message:...,caused:...}" block per stack frame whose class name contains
            // the SDK package, each repeating e.toString(); with no such frame the result is a
            // single space.
            StringBuilder builder = new StringBuilder(" ");
            StackTraceElement[] st = e.getStackTrace();
            for (int i = 0; i < st.length; i++) {
                if (st[i].getClassName().contains("com.tencent.safecloud.device")) {
                    builder.append("{message:").append(st[i].toString()).append(",caused:")
                            .append(e.toString() + "}");
                }
            }
            err = builder.toString();
        } catch (Throwable th) {

        }
        return err;
    }

    public static void clearError() {
        errorMap.clear();
    }

    public static String getErrorMsgAll() {
        // Uses the map's own toString, e.g. {000=init failed, 500=scence=3}; the order follows
        // hashing, not insertion.
        return errorMap.toString();
    }

    public static Map getErrorMap() {
        // Returns the live map itself, so changes made by callers change the stored errors.
        return errorMap;
    }

    public static void remove(eError err) {
        errorMap.remove(err.code());
    }
}
