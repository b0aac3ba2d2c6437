package com.tencent.qqdownloader.pay.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's background thread: the auth steps and the licence request run on it one after
 * another.
 */
public class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskRunner getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
