package com.tencent.ysdk.module.pay;

/**
 * The game's pay callback. PayModule calls it on framework looper 0.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
