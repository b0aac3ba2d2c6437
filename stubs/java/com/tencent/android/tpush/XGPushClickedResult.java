/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

import java.io.Serializable;

/** A notification the user acted on: actionType 0 = clicked, 2 = cleared. */
public class XGPushClickedResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String customContent;
    private final long actionType;

    public XGPushClickedResult(String title, String customContent, long actionType) {
        this.title = title;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [title=" + title + ", customContent=" + customContent
                + ", actionType=" + actionType + "]";
    }
}
