/*
 * Result holder with a return code, flag, message and error code that starts as a failure: ret is
 * RET_FAIL, and flag and errorCode are eFlag.Error.
 */
package com.tencent.ysdk.framework.common;

public class BaseRet {
    // ret  flag 失败
    public static final int RET_FAIL = 1;
    // ret 成功
    public static final int RET_SUCC = 0;


    // 0 成功
    public int ret = RET_FAIL;

    public int flag = eFlag.Error;

    public String msg = "";

    public int errorCode = eFlag.Error;

    public BaseRet() {

    }

    /**
     * Copies all four fields, and a null source leaves the failure defaults in place.
     */
    public BaseRet(BaseRet val) {
        if (val != null) {
            this.ret = val.ret;
            this.flag = val.flag;
            this.msg = val.msg;
            this.errorCode = val.errorCode;
        }
    }

    public BaseRet(int ret, int flag, String msg) {
        this.ret = ret;
        this.flag = flag;
        this.msg = msg;
    }

    /**
     * Unlike the copy constructor, copies only ret, flag and msg, so errorCode keeps its current
     * value.
     */
    public void copy(BaseRet val) {
        if (val != null) {
            this.ret = val.ret;
            this.flag = val.flag;
            this.msg = val.msg;
        }
    }


    @Override
    public String toString() {
        return "ret : " + ret + "\nflag : " + flag + "\nmsg : " + msg + "\n";
    }
}
