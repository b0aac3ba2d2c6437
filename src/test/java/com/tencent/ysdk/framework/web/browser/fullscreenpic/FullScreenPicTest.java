/*
 * Shows three picture URLs in FullScreenPicLayout starting at index 1, then checks the pager's
 * current item and the counter text on every page the pager created. The file paths do not exist,
 * so the test covers the pager and the counters and not image loading. Finally the back key must
 * take the layout out of its parent.
 */
package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The picture viewer pages through the pictures, each page counting "i/N". */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPicTest {

    @Test
    public void pagerShowsEachPictureWithItsCounter() throws Exception {
        // setup() gives the activity a window; the framework singleton then gets its application
        // context by reflection before the layout is built.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field appContext = YSDKFramework.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(YSDKFramework.getInstance(), activity.getApplicationContext());

        FullScreenPicLayout layout = new FullScreenPicLayout(activity);
        layout.setPresenter(new PicAdapterPresenter());
        // The second argument is the starting index, which getCurrentItem must return below.
        layout.showPics(new ArrayList<String>(Arrays.asList(
                "file:///nonexistent/a.png", "file:///nonexistent/b.png", "file:///nonexistent/c.png")), 1);
        // Drains the main looper so the pager has created and laid out its pages.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) layout.findViewById(ResourceUtil.getId("fullscreenpic_viewpager"));
        assertEquals(1, pager.getCurrentItem());
        Set<String> counters = new HashSet<String>();
        // ViewPager keeps one page on each side of the current one by default, so at index 1 of 3
        // all three pages are children and all three counters are collected.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView counter = (TextView) pager.getChildAt(i)
                    .findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_textView"));
            counters.add(counter.getText().toString());
        }
        // Compared as a set, so page order does not matter; the counter is one-based, so index 1
        // shows 2/3.
        assertEquals(new HashSet<String>(Arrays.asList("1/3", "2/3", "3/3")), counters);

        // back hides the viewer
        assertTrue(layout.getParent() instanceof ViewGroup);
        // Back takes the layout out of the view tree instead of only hiding it, so getParent no
        // longer returns a ViewGroup.
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(layout.getParent() instanceof ViewGroup);
    }
}
