package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.bsdiff.BsPatch;
import com.tencent.yybsdk.apkpatch.deflate.DeflateTask;
import com.tencent.yybsdk.apkpatch.storage.db.PatchTaskDao;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One patch run: bspatch of the task's old file with its patch file into its new file, progress
 * through BsPatchCallback, checkpoints saved to the task store and told to the listener, then the
 * end state: 7 done, 8 failed (respCode, desc), 4 stopped through the task's session.
 */
class PatchProcessor {
    static final int STATE_RUNNING = 2;
    static final int STATE_PAUSE = 4;
    static final int STATE_DONE = 7;
    static final int STATE_FAIL = 8;
    /** The patch could not be read or applied. */
    static final int ERR_BSPATCH = -50;

    static class Progress {
        int percentage;
        int patchLength;
        int offset;
        int stage;
        int deflatedCount;
        int newSize;
    }

    static class CostRecord {
        long beginTime;
        long endTime;

        long getBeginTime() {
            return beginTime;
        }

        long getCost() {
            return endTime - beginTime;
        }
    }

    /** Times of each (stage, step): 2/10003 bspatch, 2/10004 deflate. */
    static class CostTracker {
        private final Map<Integer, CostRecord> records = new HashMap<Integer, CostRecord>();

        synchronized void begin(int stage, int step) {
            getRecord(stage, step).beginTime = System.currentTimeMillis();
        }

        synchronized void end(int stage, int step) {
            getRecord(stage, step).endTime = System.currentTimeMillis();
        }

        synchronized CostRecord getRecord(int stage, int step) {
            Integer key = stage * 100000 + step;
            CostRecord record = records.get(key);
            if (record == null) {
                record = new CostRecord();
                records.put(key, record);
            }
            return record;
        }
    }

    static class TaskRecord {
        int rawFileSize;
    }

    static class FileConfig {
        private final ApkPatchTask task;

        FileConfig(ApkPatchTask task) {
            this.task = task;
        }

        String getPatchFilePath() {
            return task.patchFilePath;
        }

        String getBsPatchOutputPath() {
            return task.newFilePath;
        }
    }

    /** Raw entries to deflate again; a BSDIFF40 patch has no entry table, so there are none. */
    static class DeflateContext {
        final List<RawEntry> rawEntries = new ArrayList<RawEntry>();
        DeflateTask.OutputWriter outputWriter;
        DeflateTask.Executor deflateExecutor;
    }

    final ApkPatchTask patchTask;
    final Progress progress = new Progress();
    final CostTracker costTracker = new CostTracker();
    final TaskRecord taskRecord = new TaskRecord();
    final FileConfig fileConfig;
    final DeflateContext deflateContext = new DeflateContext();
    private final ApkPatchListener listener;
    private final PatchTaskDao taskStore;
    private volatile int errorCode = 0;
    private volatile String errorMsg = null;

    /** Keeps the first error; the run fails at its next checkpoint. */
    final DeflateTask.ErrorListener errorListener = new DeflateTask.ErrorListener() {
        public void onError(int code, String msg) {
            if (errorCode == 0) {
                errorMsg = msg;
                errorCode = code;
            }
        }
    };

    PatchProcessor(ApkPatchTask patchTask, ApkPatchListener listener, PatchTaskDao taskStore) {
        this.patchTask = patchTask;
        this.listener = listener;
        this.taskStore = taskStore;
        this.fileConfig = new FileConfig(patchTask);
    }

    void run() {
        int state;
        progress.stage = 2;
        costTracker.begin(2, 10003);
        try {
            BsPatch bsPatch = new BsPatch(patchTask.oldFilePath, fileConfig.getPatchFilePath());
            progress.newSize = bsPatch.newBytes.length;
            boolean finished = bsPatch.writeTo(fileConfig.getBsPatchOutputPath(), new BsPatchCallback(this));
            state = errorCode != 0 ? STATE_FAIL : finished ? STATE_DONE : STATE_PAUSE;
        } catch (Exception e) {
            errorListener.onError(ERR_BSPATCH, "bspatch failed," + PatchLog.getStackTraceString(e));
            state = STATE_FAIL;
        }
        taskStore.save(patchTask.getPatchId(), state, taskRecord.rawFileSize);
        listener.onApkPatchState(patchTask, state, errorCode, errorMsg);
    }

    /** Saves the progress and tells the listener; false when the run must stop. */
    boolean checkpoint() {
        taskStore.save(patchTask.getPatchId(), STATE_RUNNING, taskRecord.rawFileSize);
        listener.onApkPatchProgress(patchTask, progress.percentage, progress.newSize);
        return errorCode == 0 && !patchTask.session.isStopped();
    }
}
