package com.tencent.ysdk.libware.crypto;

import com.tencent.ysdk.libware.hash.FileHashUtil;

/** Signs a text: the lowercase hex MD5 of it (the caller puts its key into the text). */
public class Signer {

    public String sign(String source) {
        return FileHashUtil.md5(source);
    }
}
