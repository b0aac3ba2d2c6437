package com.tencent.ysdk.module.icon.impl.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.ysdk.libware.screen.ScreenUtils;

/**
 * The tip bubble of the game assistant icon (IconApi.ALERT_SCENE_INIT / ALERT_SCENE_EXIST).
 */
public class IconBubble extends TextView {

    private static final String TIP = "点击打开游戏助手";

    /**
     * Set when the icon is shown: the bubble may be shown beside it.
     */
    public boolean visible = false;

    public IconBubble(Context context) {
        super(context);
        setText(TIP);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dpToPx(context, 8);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(ScreenUtils.dpToPx(context, 12));
        setBackgroundDrawable(background);
    }
}
