package com.tencent.yybsdk.apkpatch;

/** An entry of the new file kept raw in the bspatch output, to be deflated again (BsPatchCallback). */
class RawEntry {
    String name;
    long rawOffset;
    int rawLength;
    int method;
}
