package com.tencent.ysdk.module.msgbox.impl;

import java.util.LinkedList;

/**
 * Holds the messages handed to the dispatcher: one is on screen (or waiting for its delay), the
 * others wait in arrival order until it is closed.
 */
public class MsgBoxController {
    private final LinkedList<MsgBoxInfo> waiting = new LinkedList<MsgBoxInfo>();
    private MsgBoxInfo showing;

    /**
     * Returns msg when nothing is being shown, so the caller shows it now; otherwise queues it and
     * returns null.
     */
    public synchronized MsgBoxInfo add(MsgBoxInfo msg) {
        if (showing == null) {
            showing = msg;
            return msg;
        }
        waiting.add(msg);
        return null;
    }

    /**
     * The shown message is done: returns the next waiting one, now the one shown, or null.
     */
    public synchronized MsgBoxInfo next() {
        showing = waiting.poll();
        return showing;
    }
}
