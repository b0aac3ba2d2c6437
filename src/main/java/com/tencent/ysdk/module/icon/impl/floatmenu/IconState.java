/*
 * Process-wide holder for the floating menu's item list, its tag and its shown, can-be-shown and
 * enabled flags. FloatMenuView builds its rows from the list kept here, and hasRedPointItem asks
 * IconStateHelper whether any item still has a red point.
 */
package com.tencent.ysdk.module.icon.impl.floatmenu;

import com.tencent.ysdk.module.icon.impl.IconStateHelper;

import java.util.List;

public class IconState {

    private int ret;
    private String menuMsgUrl;
    private List items;

    private String menuTag;

    private boolean shown = false;

    private boolean canBeShown = false;

    /**
     * Starts enabled, while shown and canBeShown start false.
     */
    private boolean enabled = true;

    private IconState() {
    }

    private static IconState instance;

    /**
     * Creates the single instance on first call; later calls return that same object.
     */
    public static IconState getInstance() {
        if (instance == null) {
            instance = new IconState();
        }
        return instance;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMenuMsgUrl(String menuMsgUrl) {
        this.menuMsgUrl = menuMsgUrl;
    }

    public String getMenuTag() {
        return menuTag;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    /**
     * Returns true at the first item IconStateHelper still marks with a red point for its id and
     * last timestamp; a null or empty list gives false.
     */
    public boolean hasRedPointItem() {
        if (getItems() != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = (MenuItem) items.get(i);
                if (IconStateHelper.isRedPointShowing(item.getId(), item.getLastTs())) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean canBeShown() {
        return canBeShown;
    }

    public void setCanBeShown(boolean canBeShown) {
        this.canBeShown = canBeShown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
