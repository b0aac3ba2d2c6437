/*
 * A ThreadPoolExecutor that passes core size, max size, keep-alive and queue straight to its
 * superclass, adding nothing.
 */
package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PatchThreadPool extends ThreadPoolExecutor {
    PatchThreadPool(int coreSize, int maxSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
        super(coreSize, maxSize, keepAlive, unit, queue);
    }
}
