/*
 * Hands out the SDK's loopers and runs work off or on the main thread, from one lazily created,
 * double-checked singleton. execute hands work to a cached pool, which reuses idle threads and
 * starts new ones as needed, so tasks may run concurrently.
 */
package com.tencent.ysdk.libware.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads. Looper id 0 is the main (UI) looper, id 1 a background HandlerThread started
 * on first use; execute runs work on a pool of worker threads.
 */
public class ThreadManager {

    public static final int THREAD_UI = 0;
    public static final int THREAD_BACKGROUND = 1;

    private static volatile ThreadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread backgroundThread;

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private ThreadManager() {
    }

    public Looper getLooper(int id) {
        if (id == THREAD_BACKGROUND) {
            // The lock makes concurrent first calls start only one HandlerThread; its getLooper
            // then waits until the looper is ready.
            synchronized (this) {
                if (backgroundThread == null) {
                    backgroundThread = new HandlerThread("YSDK_BACKGROUND");
                    backgroundThread.start();
                }
            }
            return backgroundThread.getLooper();
        }
        // Every id other than 1 gets the main looper.
        return Looper.getMainLooper();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void runOnUiThread(Runnable task) {
        // Always posted, even from the main thread, so the task runs after the current message
        // rather than inline.
        uiHandler.post(task);
    }
}
