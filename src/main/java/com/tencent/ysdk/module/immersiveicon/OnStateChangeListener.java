package com.tencent.ysdk.module.immersiveicon;

/**
 * Implemented by the game: told when the red point of one of its tags turns on or off.
 */
public interface OnStateChangeListener {

    /**
     * @param tag   the tag the game uses in performFeature
     * @param isNew true while the tag has unread content (red point shown)
     */
    void onStateChange(String tag, boolean isNew);
}
