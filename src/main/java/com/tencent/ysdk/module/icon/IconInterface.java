package com.tencent.ysdk.module.icon;

/**
 * Implemented by the module registered as "icon"; IconApi forwards to it.
 */
public interface IconInterface {
    void loadIcon();

    void hideIcon();

    void showPopView(int alertScene);

    void onResume();

    void onPause();

    void onDestroy();

    String getIconVersion();

    /**
     * A menu entry's red point changed; key is the entry's id.
     */
    void notifyStateChange(String key, boolean needShowRedPoint);
}
