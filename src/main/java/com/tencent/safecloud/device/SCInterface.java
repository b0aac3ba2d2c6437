/*
 * Exposes the SDK as one shared enum instance whose methods mostly forward to a core SCInter
 * object. startWithAppId must succeed first: it checks the app id, calls NativeHelper.t1 with the
 * module name from CheckUtils and coreKey, then uses the helper's mDexClassLoader to create
 * com.tencent.safecloud.device.SCInterCore and start it with the app id. Until that succeeds
 * rInstance is null, so the forwarding methods do nothing and getToken and getIP return "".
 * Failures along the way go into ErrorManager's shared map, which both init and generatorToken
 * clear when they start.
 */
package com.tencent.safecloud.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.safecloud.device.openlib.CheckUtils;
import com.tencent.safecloud.device.openlib.ErrorManager;
import com.tencent.safecloud.device.openlib.IVendorCallback;
import com.tencent.safecloud.device.openlib.LogUtil;
import com.tencent.safecloud.device.openlib.NativeHelper;
import com.tencent.safecloud.device.openlib.SCCallback;
import com.tencent.safecloud.device.openlib.SCInter;

import callback.CallbackWrapper;

public enum SCInterface {
    /**
     * The single enum constant makes this a process-wide singleton, so every field below is shared
     * by all callers of SCInterface.instance.
     */
    instance;
    /**
     * Empty means generatorToken leaves the core's own server setting as it is.
     */
    private String url = "";
    private String deviceUrl = "";
    /**
     * Null until startWithAppId creates and starts the core, and set back to null if that throws;
     * most public methods quietly do nothing while it is null.
     */
    private SCInter rInstance = null;
    private String mAppId = "";
    /**
     * Set true only after the core's startWithAppId returns without throwing, and never reset in
     * this class, so later init calls skip loading.
     */
    private boolean isInited = false;
    /**
     * Also feeds CheckUtils.getModelName, so changing it changes the module name passed to the
     * helper.
     */
    private static final String SDK_VERSION = "2.4.2";
    /**
     * Only values above zero are reported; see generatorToken.
     */
    private int mScence = 0;

    public static String encodedConfig = "kYxOpRWMqak2stoJ2Hrq+Oi9GLegH17D5FUkRQ==";
    public static String coreKey = "C2uRLLInrbpYtSL1MQuXoMx06vOL/6qjB1cGUgWlJjIQBYuT55ToLsCUhf0=";

    /**
     * 设置指纹服务器地址，如果您需要自有服务器托管指纹，请设置此地址
     *
     * @param url 服务器地址
     */
    public void setServerUrl(String url) {
        LogUtil.d("set URL2 " + url);
        // Only stored here; it reaches the core at the next generatorToken call.
        this.url = url;
    }

    /**
     * 监听屏幕触摸事件 event。
     *
     * @param view     触摸的视图
     * @param event    点击屏幕事件
     * @param activity 当前上下文
     */
    public void setTouchEvent(View view, MotionEvent event, Context activity) {
        if (rInstance != null) {
            rInstance.setTouchEvent(view, event, activity);
        }
    }

    /**
     * 设置scence
     */
    public void setScene(int scence) {
        mScence = scence;
    }


    /**
     * 设置需要检测是否作弊的域名
     *
     * @param domains 域名列表
     */
    public void setDomains(Context context, String... domains) {
        if (rInstance != null) {
            rInstance.setDomains(context, domains);
        }
    }


    /**
     * sdk初始化状态
     *
     * @return true 成功
     */
    public boolean isInited() {
        return isInited;
    }

    /**
     * 启动传感器监听
     * context 上下文，建议Application上下文。
     */
    public void startSensorListen(Context context) {
        if (rInstance != null) {
            rInstance.startSensorListen(context);
        }
    }


    /**
     * 初始化SafeCloud，必选接口
     *
     * @param context 上下文  appContext 或者 activity.getApplicationContext()。
     * @param appid   必填的应用标识
     * @return 0 成功; -1 appId为空，请输入有效的appId; -2 初始化失败；
     */
    public int startWithAppId(Context context, String appid) {
        LogUtil.d("start init0");
        int errInt = 0;
        // Clearing first limits the map to this attempt. The ERROR_INIT entry is recorded before
        // any check, so it stays on every path, including success, because nothing here removes
        // it.
        ErrorManager.clearError();
        // Assigned before validation, so a rejected id still replaces the previous value.
        this.mAppId = appid;
        ErrorManager.addError(ErrorManager.eError.ERROR_INIT,
                new String[]{"init failed"});
        try {
            // 检查appID
            if (CheckUtils.isNullStr(appid)) {
                LogUtil.e("appId can not be null");
                return -1;
            }

            // 判断是否已经初始化
            if (!isInited) {
                LogUtil.d("start init1");
                AssetManager am = context.getAssets();
                NativeHelper helper = new NativeHelper();
                String moduleName = CheckUtils.getModelName();
                LogUtil.d("start init2");
                // Any nonzero result counts as failure and is recorded under ERROR_LOAD_CORE with
                // the number in the message.
                errInt = helper.t1(moduleName, coreKey, context
                        .getFilesDir().getParent(), am, context.getClassLoader());
                LogUtil.d("dex errInt:" + errInt);
                if (errInt != 0) {
                    ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_CORE,
                            new String[]{"dex error:" + errInt});
                    return -2;
                }
                // Even with a zero result there must be a class loader, otherwise the core class
                // cannot be loaded.
                if (helper.mDexClassLoader == null) {
                    ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_CORE,
                            new String[]{"load fail"});
                    return -2;
                } else {
                    try {
                        LogUtil.d("start init3");
                        // If the loaded class does not implement SCInter the cast throws, and the
                        // catch below turns that into -2.
                        rInstance = (SCInter) helper.mDexClassLoader.loadClass(
                                "com.tencent.safecloud.device.SCInterCore")
                                .newInstance();
                        if (rInstance != null) {
                            rInstance.startWithAppId(context, appid);
                            // The flag is set only after the core accepted the app id, so a
                            // throwing core start leaves isInited false and rInstance null.
                            isInited = true;
                        } else {
                            return -2;
                        }
                    } catch (Exception e) {
                        rInstance = null;
                        String str = ErrorManager.catchMsg(e);
                        ErrorManager.addError(
                                ErrorManager.eError.ERROR_LOAD_CORE,
                                new String[]{str});
                        return -2;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        if (isInited) {
            LogUtil.info("tencent sdk init success");
        }
        return 0;
    }

    /**
     * 获取硬件指纹的方式返回
     *
     * @return 返回Token。
     */
    public String getToken() {
        String fpc = "";
        if (rInstance != null) {
            fpc = rInstance.getToken();
        }
        // Null or empty core results become "", so callers never get null; the second log line is
        // written whether or not init ran.
        if (CheckUtils.isNullStr(fpc)) {
            fpc = "";
            if (!isInited) {
                LogUtil.e("token is null, startWithAppId first and try again");
            }
            LogUtil.e("token is null, check startWithAppId is success?");
        }
        return fpc;
    }

    /**
     * log开关
     *
     * @param canLog log开关， true 打开log  false 关闭log
     */
    public void setLogEnable(boolean canLog) {
        if (canLog) {
            LogUtil.enableLog();
        } else {
            LogUtil.closeLog();
        }
    }

    /**
     * 获取版本号
     *
     * @return 获取 tencent sdk的版本号
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取IP地址
     *
     * @return 返回调用发的ip地址。
     */
    public String getIP() {
        String ip = "";
        if (rInstance != null) {
            ip = rInstance.getIP();
        }
        if (CheckUtils.isNullStr(ip)) {
            ip = "";
            if (!isInited) {
                LogUtil.d("FPC ip is null, startWithAppId first and try again");
            }
            LogUtil.d("FPC ip is null, check startWithAppId is success?");
        }
        return ip;
    }

    /**
     * 请求token接口
     *
     * @param context 上下文  appContext
     * @param cb      回调
     * @return 核心库的返回值；-2 sdk未初始化, 无法使用。
     */
    public int generatorToken(Context context, SCCallback cb) {
        int result = 0;
        // Checked first, so without init the callback is never called and the error map is left
        // unchanged.
        if (!isInited) {
            LogUtil.e("please ivoke startWithAppId first!");
            return -2;
        }
        if (rInstance != null && !CheckUtils.isNullStr(url)) {
            rInstance.setServerUrl(url);
        }

        CallbackWrapper callback = new CallbackWrapper(cb);
        if (rInstance != null) {
            // Cleared per request, which also drops any errors recorded during init.
            ErrorManager.clearError();
            if (mScence > 0) {
                // Example: with mScence = 3, "scence=3" is stored under code "500", and later
                // addTime calls in this request are appended after ";".
                ErrorManager.addTime("scence=" + mScence);
            }
            result = rInstance.generatorToken(context, callback);
        } else {
            // Reached only when the init flag is set but rInstance is null; the failure goes
            // through the callback and the method still returns 0.
            callback.onFail(-3);
        }
        return result;
    }


    /**
     * 清除缓存数据。
     *
     * @param context 上下文
     * @param cb      回调
     */
    public void clearCache(Context context, SCCallback cb) {
        if (!isInited) {
            LogUtil.e("please ivoke startWithAppId first!");
            return;
        }
        // A null callback is rejected here, and the core is not called.
        if (cb == null) {
            LogUtil.e("callback can not be NULL!");
            return;
        }
        if (rInstance != null) {
            rInstance.clearCache(context, cb);
        }
    }

    /**
     * 获取设备唯一标识。
     *
     * @param context 上下文
     * @param cb      回调
     * @return 核心库的返回值；-2 未初始化。 真正执行结果需要到回调中查看
     */
    public int getDeviceId(Context context, IVendorCallback cb) {
        if (!isInited) {
            LogUtil.e("please ivoke startWithAppId first!");
            return -2;
        }

        if (rInstance != null) {
            // The return value only reports whether the request started; the actual result arrives
            // through cb.
            return rInstance.getDeviceId(context, cb);
        } else {
            return -2;
        }
    }
}
