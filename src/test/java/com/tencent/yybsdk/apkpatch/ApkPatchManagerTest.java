/*
 * Checks bsdiff patching end to end: it builds old and new byte arrays, makes a patch between them
 * with jbsdiff, and writes the old file, the full patch and a half-length patch to the cache
 * directory. Each task goes to ApkPatchManager.startPatch, and the listener pushes every reported
 * state onto a queue. The test waits on that queue and expects state 7 for the good patch, with
 * output matching newBytes, and state 8 for the cut one.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;

import com.tencent.yybsdk.apkpatch.util.FileUtil;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** A bsdiff patch made here is applied through ApkPatchManager; a cut one fails. */
@RunWith(RobolectricTestRunner.class)
public class ApkPatchManagerTest {

    @Test
    public void bsdiffPatchIsAppliedAndACorruptOneFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fixed seed gives the same old bytes, and so the same patch, on every run.
        Random random = new Random(7);
        byte[] oldBytes = new byte[40000];
        random.nextBytes(oldBytes);
        // The copy is 6000 bytes longer, with a zero-filled tail. The loop then XORs bytes 0, 997,
        // 1994 and so on with 0x5a, so the patch must carry both edits and growth.
        byte[] newBytes = Arrays.copyOf(oldBytes, 46000);
        for (int i = 0; i < newBytes.length; i += 997) {
            newBytes[i] ^= 0x5a;
        }
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldBytes, newBytes, patch);
        File dir = context.getCacheDir();
        File oldFile = write(new File(dir, "old.apk"), oldBytes);
        File goodPatch = write(new File(dir, "good.patch"), patch.toByteArray());
        // Keeps only the first half of the patch; for example, a 2000-byte patch becomes 1000
        // bytes.
        File badPatch = write(new File(dir, "bad.patch"), Arrays.copyOf(patch.toByteArray(), patch.size() / 2));
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        ApkPatchManager manager = ApkPatchManager.getInstance();
        manager.init(context);
        manager.setListener(new ApkPatchListener() {
            public void onApkPatchState(ApkPatchTask task, int state, int respCode, String desc) {
                states.add(state);
            }

            public void onApkPatchProgress(ApkPatchTask task, int currentLen, int totalLen) {
            }
        });
        try {
            File newFile = new File(dir, "new.apk");
            manager.startPatch(new ApkPatchTask("good", oldFile.getPath(), goodPatch.getPath(), newFile.getPath()));
            // On timeout, poll returns null and the unboxing cast throws, which fails the test.
            assertEquals(7, (int) states.poll(20, TimeUnit.SECONDS));
            assertArrayEquals(newBytes, FileUtil.readFile(newFile.getPath()));

            manager.startPatch(new ApkPatchTask("bad", oldFile.getPath(), badPatch.getPath(),
                    new File(dir, "bad.apk").getPath()));
            assertEquals(8, (int) states.poll(20, TimeUnit.SECONDS));
        } finally {
            // Runs even after a failed assertion, so later uses of the manager do not feed this
            // queue.
            manager.setListener(null);
        }
    }

    private static File write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }
}
