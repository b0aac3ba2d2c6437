package com.tencent.ysdk.module.icon.impl.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.libware.screen.ScreenUtils;

/**
 * One row of the float menu: the entry's icon with its red point at the top right corner, and the
 * title below it.
 */
public class IconItemView extends LinearLayout {

    public TextView titleView;

    public ImageView iconView;

    private View redPoint;

    public IconItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ScreenUtils.dpToPx(context, 6);
        setPadding(0, padding, 0, padding);
        // Marks the whole cell clickable, so a press anywhere in it, including the title and
        // padding, reaches the cell's own click handling.
        setClickable(true);

        int iconSize = ScreenUtils.dpToPx(context, 32);
        // A FrameLayout lets the dot overlay the icon instead of taking a place of its own in the
        // vertical stack.
        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize));

        int dotSize = ScreenUtils.dpToPx(context, 8);
        redPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redPoint.setBackgroundDrawable(dot);
        redPoint.setVisibility(View.GONE);
        // TOP|RIGHT gravity pins the 8dp dot inside the 32dp icon's corner, so it overlaps the
        // picture rather than sitting beside it.
        iconFrame.addView(redPoint,
                new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = ScreenUtils.dpToPx(context, 2);
        addView(titleView, titleParams);
    }

    /**
     * Off uses GONE, the same state the constructor starts the dot in.
     */
    public void setRedPointVisible(boolean visible) {
        redPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
