/*
 * Sets only the application context on the framework singleton and loads the config, then builds a
 * MsgBoxManager whose listener records each message it shows. It looks up the receiver registered
 * for the CALLBACK action, instantiates it, and delivers a notification click whose custom content
 * nests the message JSON under extra_msg. After the main looper idles, exactly one message must
 * have been shown, carrying the push and business ids from that JSON.
 */
package com.tencent.ysdk.module.msgbox.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A notification click reaches the push receiver the manifest declares, which hands it to
 * PushClickHandler; the message in its custom content is shown by the message box.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @Test
    public void clickedNotificationIsShownByTheMessageBox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field field = YSDKFramework.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(YSDKFramework.getInstance(), context);
        Config.init();
        final List<MsgBoxInfo> shown = new ArrayList<MsgBoxInfo>();
        // The manager is not stored; only its listener matters, and it must be in place before the
        // click.
        new MsgBoxManager(new MsgBoxManager.MsgItemListener() {
            @Override
            public void show(MsgBoxInfo msgBoxMsg) {
                shown.add(msgBoxMsg);
            }
        });

        Intent callback = new Intent("com.tencent.android.tpush.stub.CALLBACK").setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(callback, 0);
        // Exactly one receiver must be registered, so index 0 is the one under test.
        assertEquals(1, receivers.size());
        XGPushBaseReceiver receiver = (XGPushBaseReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        // The key is spelled bussiness_id here, and getBusinessId must return its value.
        String message = new JSONObject().put("message_id", "push1").put("bussiness_id", "b1").toString();
        String custom = new JSONObject().put("openid", "").put("extra_msg", message).toString();
        XGPushManager.deliverNotificationClick(context, receiver, new XGPushClickedResult("news", custom, 0L));
        // Idling runs the work the click posts to the main looper before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.size());
        assertEquals("push1", shown.get(0).getPushId());
        assertEquals("b1", shown.get(0).getBusinessId());
    }
}
