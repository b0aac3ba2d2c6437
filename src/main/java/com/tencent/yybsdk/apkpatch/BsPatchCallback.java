/*
 * Receives progress callbacks from the bspatch step of one PatchProcessor and starts deflating
 * rebuilt entries as their raw bytes become available. onPatchProgress updates the processor's
 * progress and checkpoints it. deflateUpTo submits one DeflateTask per new entry, in entry order,
 * while keeping a running output offset.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.bsdiff.BsPatchListener;
import com.tencent.yybsdk.apkpatch.deflate.DeflateTask;
import com.tencent.yybsdk.apkpatch.util.FileUtil;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import java.io.File;

class BsPatchCallback implements BsPatchListener {
    /**
     * Index of the last entry handed to deflateUpTo; -1 until the first call.
     */
    int lastDeflated;
    /**
     * Sum of raw lengths of all entries passed so far, used as the next entry's output offset.
     */
    int outputOffset;
    final PatchProcessor task;


    BsPatchCallback(PatchProcessor task) {
        this.task = task;
        this.lastDeflated = -1;
        this.outputOffset = 0;
    }

    @Override
    public boolean onPatchProgress(int percentage, int newsize, int patchlen, int offset) {
        this.task.progress.percentage = percentage;
        this.task.progress.patchLength = patchlen;
        this.task.progress.offset = offset;
        // checkpoint at one third, two thirds and the end of the patch
        if (percentage != newsize / 3 && percentage != (newsize / 3) * 2) {
            if (percentage != newsize) {
                return true;
            }
            // At completion the stage moves to 2, the raw output size is recorded and the patch
            // file is deleted before the final checkpoint.
            this.task.progress.stage = 2;
            this.task.costTracker.end(2, 10003);
            this.task.taskRecord.rawFileSize = (int) new File(this.task.fileConfig.getBsPatchOutputPath()).length();
            FileUtil.deleteFile(this.task.fileConfig.getPatchFilePath());
            PatchLog.debug("cost analysis", "bspatch done,cost = " + this.task.costTracker.getRecord(2, 10003).getCost());
            return this.task.checkpoint();
        } else if (this.task.checkpoint()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deflateUpTo(int number) {
        // The deflate timing record is opened only on the first call.
        if (this.lastDeflated == -1) {
            this.task.costTracker.begin(2, 10004);
            PatchLog.debug("cost analysis", "deflate begin,time = " + this.task.costTracker.getRecord(2, 10004).getBeginTime());
        }
        for (int index = this.lastDeflated + 1; index <= number; index++) {
            RawEntry rawItem = this.task.deflateContext.rawEntries.get(index);
            int rawLen = rawItem.rawLength;
            // entries already counted as deflated are not deflated again
            if (index + 1 > this.task.progress.deflatedCount) {
                DeflateTask deflateRunnable = new DeflateTask(this.outputOffset, rawItem.name, rawItem.rawOffset, rawLen, rawItem.method);
                deflateRunnable.setOutputWriter(this.task.deflateContext.outputWriter);
                deflateRunnable.setErrorListener(this.task.errorListener);
                try {
                    this.task.deflateContext.deflateExecutor.execute(deflateRunnable);
                } catch (OutOfMemoryError e) {
                    // An OOM when submitting is reported through the processor's error listener,
                    // and the loop goes on to later entries.
                    this.task.errorListener.onError(-60, "deflate OOM," + PatchLog.getStackTraceString(e));
                }
            } else {
                this.task.deflateContext.deflateExecutor.skip();
            }
            // Skipped entries still advance the offset, so later entries keep their positions in
            // the output.
            this.outputOffset += rawLen;
        }
        this.lastDeflated = number;
    }
}
