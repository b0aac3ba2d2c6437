/*
 * Builds a patch description from an optional JSON object. Each recognised key is copied into a
 * public field, and a field keeps its default when its key is absent or the object is null. The
 * type value is narrowed to 1, 2 or 3 before it is stored, and toString prints every field on its
 * own line.
 */
package com.tencent.ysdk.framework.hotfix;

import org.json.JSONObject;

/**
 * Function: 表示补丁信息的类
 */
public class PatchInfo {

    public int type = 1;                  //补丁类型

    public String patchName = "";         //补丁文件的文件名

    public String url = "";               //补丁文件的下载地址

    public String versionSignature = "";  //补丁的版本签名

    public String signature = "";         //补丁文件的签名

    public long packSize = 0;             //补丁文件的大小


    public PatchInfo(JSONObject json) {
        if (json == null)
            return;
        // A single try covers all the reads in the order shown, so a value of the wrong JSON type
        // stops parsing at that key. Fields read before it keep their parsed values, and later
        // fields keep their defaults.
        try {
            if (json.has("url")) url = json.getString("url");
            if (json.has("name")) patchName = json.getString("name");
            if (json.has("vsig")) versionSignature = json.getString("vsig");
            if (json.has("sig")) signature = json.getString("sig");
            if (json.has("type"))	type = mapType(json.getInt("type"));
            if (json.has("packsize")) packSize = json.getLong("packsize");

        } catch (Exception e) {
            // The exception is only printed, so the constructor still returns a partly filled
            // object.
            e.printStackTrace();
        }
    }

    //只接受 1、2、3，其他值按 1 处理
    private int mapType(int serverRetType) {
        int type;
        switch (serverRetType) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default:
                type = 1;
                break;
        }

        return type;
    }

    @Override
    public String toString() {
        try {
            StringBuilder builder = new StringBuilder();

            builder.append("url :" + url + "\n");
            builder.append("patchName :" + patchName + "\n");
            builder.append("sig : " + signature + "\n");
            builder.append("type : " + type + "\n");
            builder.append("vsig :" + versionSignature + "\n");
            builder.append("packsize :" + packSize + "\n");

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}
