package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;

/**
 * Implemented by the module registered as "msgBox"; MsgBoxApi forwards to it.
 */
public interface MsgBoxProvider {
    void showMessage(MsgBoxInfo msgBoxInfo);
}
