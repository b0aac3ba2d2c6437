package com.tencent.ysdk.framework.channel.apk;

/**
 * Two values returned together, e.g. a record's bytes and its offset in the file.
 */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
