/*
 * Single shared entry point that runs APK patch tasks on a three-thread pool and forwards their
 * state and progress to one external listener. runningTasks maps a patch id to its PatchRunnable.
 * waitingTasks holds at most one task per id that must wait until the running run for that id has
 * stopped. Each PatchProcessor reports back through onApkPatchState, which clears finished entries
 * and may start the waiting task. init must run first, because it creates the task store handed to
 * every processor.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.model.PatchSession;
import com.tencent.yybsdk.apkpatch.storage.db.PatchTaskDao;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager implements ApkPatchListener {
    private static ApkPatchManager instance = null;
    private static final String TAG = ApkPatchManager.class.getSimpleName();
    private Context context;
    private PatchFileManager fileManager = new PatchFileManager();
    private ApkPatchListener listener;
    /**
     * Patch id to the ApkPatchTask queued behind a stopping run of the same id.
     */
    private final ConcurrentHashMap waitingTasks = new ConcurrentHashMap();
    /**
     * Patch id to the PatchRunnable currently in the pool; an id here blocks a fresh start.
     */
    private final ConcurrentHashMap runningTasks = new ConcurrentHashMap();
    /**
     * Core and maximum are both 3 threads, so extra tasks wait in the unbounded queue.
     */
    private PatchThreadPool threadPool = new PatchThreadPool(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private PatchTaskDao taskStore;

    private ApkPatchManager() {
    }

    public static ApkPatchManager getInstance() {
        if (instance == null) {
            instance = new ApkPatchManager();
            PatchLog.debug(TAG, "this: " + instance);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Besides wiring context, this removes finished or expired task records from the store at
     * startup.
     */
    public void init(Context context) {
        setContext(context);
        this.fileManager.init(this.context);
        this.taskStore = new PatchTaskDao(this.context);
        PatchLog.debug(TAG, "delete finished or expired apk patch task, result = " + this.taskStore.deleteFinishedOrExpiredTasks());
    }

    public void addPatchTask(String id) {
        this.fileManager.addPatch(id);
    }

    public void removePatchTask(String id) {
        this.fileManager.removePatch(id);
    }

    /**
     * Sets the flags on PatchLog's static fields, so they apply to all patch logging.
     */
    public void setLogFlags(boolean logFlag, boolean detailLogFlag) {
        PatchLog.logEnabled = logFlag;
        PatchLog.detailLogEnabled = detailLogFlag;
    }

    public void setListener(ApkPatchListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a session only while the task is running; an empty id or a task that is not running
     * gives null.
     */
    public PatchSession getTaskInfo(String patchId) {
        if (!TextUtils.isEmpty(patchId)) {
            PatchRunnable taskThread = (PatchRunnable) this.runningTasks.get(patchId);
            if (taskThread != null) {
                return taskThread.processor.patchTask.session;
            }
            return null;
        }
        return null;
    }

    /**
     * Handles three cases by patch id. A running task that is not stopping makes the new task a
     * duplicate, which is dropped. A stopping task makes the new one wait in waitingTasks. With no
     * running task, the new one is registered and submitted. Any task not accepted has its session
     * closed.
     */
    public synchronized void startPatch(ApkPatchTask apkPatchTask) {
        boolean addTask;
        if (apkPatchTask == null) {
            PatchLog.error(TAG, "startPatch param task == null");
            return;
        }
        PatchLog.debug(TAG, "startPatch called with param " + apkPatchTask.toString());
        PatchRunnable runningTask = (PatchRunnable) this.runningTasks.get(apkPatchTask.getPatchId());
        if (runningTask != null) {
            if (!runningTask.stopping) {
                PatchLog.warn(TAG, "Task has existed1");
                addTask = false;
            } else {
                // the previous run is still stopping; start this one once it has stopped
                PatchLog.debug(TAG, "waiting last Task for stopping");
                runningTask.processor.patchTask.session.stop();
                // putIfAbsent keeps the first waiting task, so a second one for the same id fails
                // here and is closed below.
                addTask = this.waitingTasks.putIfAbsent(apkPatchTask.getPatchId(), apkPatchTask) == null;
            }
        } else {
            PatchProcessor task = new PatchProcessor(apkPatchTask, this, this.taskStore);
            PatchRunnable taskThread = new PatchRunnable(task);
            // Registered before execute so that a quick state callback from the runnable can find
            // and remove it.
            this.runningTasks.put(apkPatchTask.getPatchId(), taskThread);
            try {
                this.threadPool.execute(taskThread);
                addTask = true;
            } catch (RejectedExecutionException e) {
                PatchLog.error(TAG, "mApkPatchThreadPool is full.");
                this.runningTasks.remove(apkPatchTask.getPatchId());
                this.listener.onApkPatchState(apkPatchTask, PatchProcessor.STATE_FAIL, -32, null);
                addTask = false;
            }
        }
        if (!addTask) {
            try {
                apkPatchTask.session.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onApkPatchState(ApkPatchTask task, int state, int respCode, String desc) {
        PatchLog.debug(TAG, "onApkPatchState, state = " + state + " errorCode = " + respCode + " errorMsg = " + desc + "\n task = " + task.toString());
        if (state == PatchProcessor.STATE_DONE || state == PatchProcessor.STATE_FAIL) {
            PatchLog.info(TAG, "remove future task from mApkFutureTaskMap as the task end");
            this.runningTasks.remove(task.session.getPatchId());
            if (this.listener != null) {
                this.listener.onApkPatchState(task, state, respCode, desc);
            }
        } else if (state == PatchProcessor.STATE_PAUSE || state == 6) {
            PatchLog.info(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
            this.runningTasks.remove(task.session.getPatchId());
            ApkPatchTask nextTask = (ApkPatchTask) this.waitingTasks.get(task.session.getPatchId());
            if (nextTask != null) {
                PatchLog.debug(TAG, "start a waiting task");
                this.waitingTasks.remove(task.session.getPatchId());
                startPatch(nextTask);
            } else if (this.listener != null) {
                this.listener.onApkPatchState(task, state, respCode, desc);
            }
        }
    }

    @Override
    public void onApkPatchProgress(ApkPatchTask task, int currentLen, int totalLen) {
        if (this.listener != null) {
            this.listener.onApkPatchProgress(task, currentLen, totalLen);
        }
    }
}
