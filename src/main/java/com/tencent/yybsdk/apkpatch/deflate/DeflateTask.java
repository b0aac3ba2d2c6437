package com.tencent.yybsdk.apkpatch.deflate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

/**
 * Deflates one raw entry again: reads rawLen bytes at outputOffset of the bspatch output, deflates
 * them when method is ZipEntry.DEFLATED (keeps them as they are otherwise) and writes them at the
 * entry's offset rawOffset in the new file. A failure goes to the error listener.
 */
public class DeflateTask implements Runnable {
    /** Reads the bspatch output and writes the new file. */
    public interface OutputWriter {
        byte[] readRaw(long offset, int length) throws IOException;

        void write(long offset, byte[] data) throws IOException;
    }

    public interface ErrorListener {
        void onError(int code, String msg);
    }

    /** Runs the deflate tasks in entry order; skip() stands for an entry deflated in an earlier run. */
    public interface Executor {
        void execute(Runnable task);

        void skip();
    }

    public static final int ERR_DEFLATE = -61;

    private final int outputOffset;
    private final String name;
    private final long rawOffset;
    private final int rawLen;
    private final int method;
    private OutputWriter outputWriter;
    private ErrorListener errorListener;

    public DeflateTask(int outputOffset, String name, long rawOffset, int rawLen, int method) {
        this.outputOffset = outputOffset;
        this.name = name;
        this.rawOffset = rawOffset;
        this.rawLen = rawLen;
        this.method = method;
    }

    public void setOutputWriter(OutputWriter outputWriter) {
        this.outputWriter = outputWriter;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        try {
            byte[] raw = outputWriter.readRaw(outputOffset, rawLen);
            outputWriter.write(rawOffset, method == ZipEntry.DEFLATED ? deflate(raw) : raw);
        } catch (IOException e) {
            errorListener.onError(ERR_DEFLATE, "deflate " + name + " failed," + e);
        }
    }

    private static byte[] deflate(byte[] raw) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }
}
