package com.tencent.ysdk.module.icon.impl.floatmenu;

import com.tencent.ysdk.module.icon.impl.IconStateHelper;

import java.util.List;

/**
 * Process-wide holder for the float menu's state. One instance is created lazily by getInstance
 * and shared by every caller.
 */
public class IconState {

    private int index;
    private String name;
    private List items;

    private String label;

    private boolean shown = false;

    private boolean hidden = false;

    private boolean enabled = true;

    private IconState() {
    }

    private static IconState instance;

    public static IconState getInstance() {
        if (instance == null) {
            instance = new IconState();
        }
        return instance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    /**
     * Returns true at the first item that IconStateHelper reports as having new content. A null
     * list returns false. Every element must be a MenuItem, or the cast throws.
     */
    public boolean hasMatchingItem() {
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

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
