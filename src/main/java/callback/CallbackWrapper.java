package callback;

import com.tencent.safecloud.device.openlib.SCCallback;

/** Hands the core's answers to the app's SCCallback, which may be null. */
public class CallbackWrapper implements SCCallback {
    private final SCCallback callback;

    public CallbackWrapper(SCCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(int errorCode) {
        if (callback != null) {
            callback.onFail(errorCode);
        }
    }
}
