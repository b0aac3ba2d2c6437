package com.tencent.ysdk.example;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game under Robolectric, with the backend stand-in at the example's YSDK_URL,
 * and prints what the SDK answers. Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        Properties conf = new Properties();
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ysdkconf.ini");
        conf.load(in);
        in.close();
        // A device always gives the app a native library folder; Robolectric leaves it unset.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getDir("lib", 0).getAbsolutePath();
        BackendServer server = BackendServer.start(conf.getProperty("YSDK_URL"));
        try {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity game = controller.get();
            GameActivity.print("version " + YSDKApi.getVersion() + ", channel " + YSDKApi.getChannelId());
            GameActivity.print("QQ installed: " + YSDKApi.isPlatformInstalled(ePlatform.QQ)
                    + ", WX installed: " + YSDKApi.isPlatformInstalled(ePlatform.WX));
            settle();
            game.login(ePlatform.Guest);
            settle();
            game.pay();
            settle();
            game.shareLink(conf.getProperty("YSDK_URL") + "/img/thumb.png");
            settle();
            controller.pause().stop().destroy();
            for (BackendServer.Request request : server.requests()) {
                GameActivity.print("server got " + request.path);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the SDK's network threads answer and runs what they post to the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
