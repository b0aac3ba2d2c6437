package com.tencent.yybsdk.apkpatch;

/** A run of one PatchProcessor on the manager's pool. */
class PatchRunnable implements Runnable {
    final PatchProcessor processor;
    volatile boolean stopping = false;

    PatchRunnable(PatchProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        processor.run();
    }
}
