/*
 * Registers as the "msgBox" module. On init, unless YSDK_MSG_BOX_SWITCH is off, it builds a
 * controller, a dispatcher over that controller, and a manager that uses the dispatcher as its
 * listener. Pushed, fetched and directly requested messages therefore all reach the same
 * dispatcher.
 */
package com.tencent.ysdk.module.msgbox.impl;

import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.msgbox.MsgBoxProvider;

public class MsgBoxModule extends BaseModule implements MsgBoxProvider {
    public static final String TAG = "YSDK MSGBOX";
    private MsgBoxController store;
    private MsgBoxDispatcher dispatcher;
    private MsgBoxManager manager;

    public MsgBoxModule() {
        name = "msgBox";
    }

    /**
     * 初始化函数
     */
    @Override
    public void init() {
        super.init();
        // The switch defaults to on. When it is off, the dispatcher stays null, and showMessage
        // then shows nothing.
        if (!Config.isSwitchEnabled("YSDK_MSG_BOX_SWITCH", true)) {
            Logger.warn(TAG, "MsgBox is closed");
            return;
        }
        store = new MsgBoxController();
        dispatcher = new MsgBoxDispatcher(this.store);
        // Creating the manager starts its push, pay and login sources, so these listeners exist
        // only after init with the switch on.
        manager = new MsgBoxManager(dispatcher);
    }

    /**
     * 展示消息
     */
    @Override
    public void showMessage(MsgBoxInfo msgBoxMsg) {
        if (null != dispatcher) {
            dispatcher.show(msgBoxMsg);
        }
    }
}
