package com.tencent.ysdk.module.bugly;

/**
 * Implemented by the module registered as "bugly"; BuglyApi forwards to it.
 */
public interface BuglyService {
    void setBuglyListener(BuglyListener listener);
}
