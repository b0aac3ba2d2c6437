/*
 * Draws the floating icon as a custom View in its own window and moves that window itself.
 * loadPicture fetches the picture on a background thread and swaps it in through post on the UI
 * thread; refresh reads the red-point flag from IconState. onTouchEvent tells a tap from a drag by
 * the touch slop. A drag moves the window, clamped to the screen, then snaps it to the nearer
 * side. A tap hides this window and shows the float window. dockRunnable snaps and fades to half
 * alpha after the delay. applyLayoutParams must run before moves reach the window; release drops
 * the params, bubble and picture.
 */
package com.tencent.ysdk.module.icon.impl.floatmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.screen.ScreenUtils;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.icon.impl.IconWindowManager;

import java.io.InputStream;
import java.net.URL;

/**
 * The floating game assistant icon: the server's picture (or a plain circle) with a red point when
 * a menu entry has new content. A tap opens the float menu; a drag moves the icon, which then
 * snaps to the nearer side edge. After the auto-hide delay it docks at the edge, half transparent.
 */
public class IconView extends View {
    private static final String TAG = "YSDK MyWindowManager";

    /**
     * Window size of the icon in px, set from the density when the view is built.
     */
    public static int WIDTH = 0;
    /**
     * Static, so every instance shares it; each constructor overwrites both values with 48dp.
     */
    public static int HEIGHT = 0;

    public boolean visible = false;

    private int iconX = 0;
    private int iconY = 0;
    private WindowManager.LayoutParams windowParams = null;
    private IconBubble bubble = null;

    private String picUrl = null;
    private Bitmap picture = null;
    private boolean hasRedPoint = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    /**
     * Distance in px a finger must move on either axis before a press becomes a drag.
     */
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    /**
     * Position at ACTION_DOWN; moves add the total finger offset to it instead of summing steps,
     * so int rounding never drifts.
     */
    private int downIconX;
    private int downIconY;
    private boolean dragging = false;

    /**
     * Zero or less turns docking off, because scheduleDock posts nothing then.
     */
    private int autoHideDelay = 0;
    private final Runnable dockRunnable = new Runnable() {
        @Override
        public void run() {
            snapToEdge();
            setAlpha(0.5f);
        }
    };

    public IconView(Context context) {
        super(context);
        WIDTH = ScreenUtils.dpToPx(context, 48);
        HEIGHT = WIDTH;
        // Starting place a third of the way down until applyLayoutParams replaces it; e.g. a
        // 1920px-high screen gives 640.
        iconY = ScreenUtils.getScreenHeight(context) / 3;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getIconX() {
        return iconX;
    }

    public int getIconY() {
        return iconY;
    }

    /**
     * Keeps the window params the icon was added with; drags move the window through them.
     */
    public void applyLayoutParams(WindowManager.LayoutParams params) {
        windowParams = params;
        iconX = params.x;
        iconY = params.y;
    }

    public void setBubble(IconBubble bubble) {
        this.bubble = bubble;
    }

    /**
     * Shows the picture at picUrl. Null or empty keeps the current picture.
     */
    public void loadPicture(String url) {
        // The same url is fetched again only when no picture has arrived for it yet. A decode that
        // yields null leaves the old picture in place.
        if (StringUtils.isEmpty(url) || (url.equals(picUrl) && picture != null)) {
            return;
        }
        final String loadUrl = url;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(loadUrl).openStream();
                    final Bitmap loaded = BitmapFactory.decodeStream(is);
                    is.close();
                    if (null != loaded) {
                        // The fields are written on the UI thread, so onDraw never sees a url
                        // paired with another url's bitmap.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                picUrl = loadUrl;
                                picture = loaded;
                                invalidate();
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "icon picture load failed: " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * Redraws the icon, with the red point when any menu entry has new content.
     */
    public void refresh() {
        hasRedPoint = IconState.getInstance().hasRedPointItem();
        invalidate();
    }

    /**
     * The icon has just been shown: fully visible until the auto-hide delay runs out.
     */
    public void onShown() {
        // Cancels any pending dock without scheduling a new one; the countdown restarts only from
        // setAutoHideDelay or the end of a touch.
        removeCallbacks(dockRunnable);
        setAlpha(1f);
    }

    public void setAutoHideDelay(int delayMs) {
        autoHideDelay = delayMs;
        // Setting the delay restarts the countdown from now.
        scheduleDock();
    }

    public void release() {
        // Cancels the pending dock first so it cannot move or fade the view after release.
        removeCallbacks(dockRunnable);
        windowParams = null;
        bubble = null;
        picture = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        if (picture != null) {
            bounds.set(0, 0, w, h);
            // A null source rect draws the whole bitmap, stretched to fill the view.
            canvas.drawBitmap(picture, null, bounds, paint);
        } else {
            // The paint's colour is set on every draw because the red point reuses the same Paint.
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(w / 2f, h / 2f, radius, paint);
        }
        if (hasRedPoint) {
            // The dot is a quarter of the icon radius and sits inside the top-right corner; e.g. a
            // 144px view gives radius 72, dot 18, centred at (126, 18).
            float dot = radius / 4f;
            paint.setColor(Color.RED);
            canvas.drawCircle(w - dot, dot, dot, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch wakes the icon: the pending dock is cancelled, alpha goes back to 1
                // and the tip bubble goes away.
                removeCallbacks(dockRunnable);
                setAlpha(1f);
                dismissBubble();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downIconX = iconX;
                downIconY = iconY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Once either axis passes the slop, dragging stays true for the rest of the
                // gesture; e.g. slop 24, dx 10, dy 30 starts a drag.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(downIconX + dx, downIconY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag ends by snapping and restarting the dock countdown. Without a drag the
                // gesture counts as a tap, and the countdown is not restarted.
                if (dragging) {
                    snapToEdge();
                    scheduleDock();
                } else {
                    performClick();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps only if it was dragging, but always restarts the
                // countdown.
                if (dragging) {
                    snapToEdge();
                }
                dragging = false;
                scheduleDock();
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * A tap swaps the icon for the float menu.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        // The icon window is hidden before the float window is shown.
        IconWindowManager.getInstance().hideIconWindow();
        IconWindowManager.getInstance().showFloatWindow();
        return true;
    }

    private void scheduleDock() {
        removeCallbacks(dockRunnable);
        if (autoHideDelay > 0) {
            postDelayed(dockRunnable, autoHideDelay);
        }
    }

    private void moveTo(int x, int y) {
        IconWindowManager manager = IconWindowManager.getInstance();
        // Keeps the whole icon on screen; e.g. screen width 1080 and WIDTH 144 clamp x 1000 to 936
        // and x -20 to 0.
        iconX = Math.max(0, Math.min(x, manager.getScreenWidth() - WIDTH));
        iconY = Math.max(0, Math.min(y, manager.getScreenHeight() - HEIGHT));
        updateWindow();
    }

    private void snapToEdge() {
        int screenWidth = IconWindowManager.getInstance().getScreenWidth();
        // Compares the icon's centre with the screen's middle and changes x only; e.g. width 1080,
        // WIDTH 144: x 400 gives centre 472 < 540, so x becomes 0, while x 500 gives 572, so x
        // becomes 936.
        iconX = (iconX + WIDTH / 2 < screenWidth / 2) ? 0 : screenWidth - WIDTH;
        updateWindow();
    }

    private void updateWindow() {
        // Before the params are set, or while the view is detached, only iconX and iconY change;
        // the window keeps its place until a later call.
        if (windowParams == null || getParent() == null) {
            return;
        }
        windowParams.x = iconX;
        windowParams.y = iconY;
        try {
            IconWindowManager.getInstance().getWindowManager().updateViewLayout(this, windowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tip bubble goes away once the user acts on the icon.
     */
    private void dismissBubble() {
        // Acts only while the bubble is attached. The bubble is hidden first, then its window is
        // removed, and a failed removal is only printed.
        if (bubble != null && bubble.getParent() != null) {
            bubble.setVisibility(View.GONE);
            try {
                IconWindowManager.getInstance().getWindowManager().removeView(bubble);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
