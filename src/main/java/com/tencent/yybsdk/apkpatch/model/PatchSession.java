package com.tencent.yybsdk.apkpatch.model;

import java.io.Closeable;
import java.io.IOException;

/** A patch's handle: stop() (or close()) makes its run stop at the next checkpoint. */
public class PatchSession implements Closeable {
    private final String patchId;
    private volatile boolean stopped = false;

    public PatchSession(String patchId) {
        this.patchId = patchId;
    }

    public String getPatchId() {
        return patchId;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void close() throws IOException {
        stop();
    }
}
