package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Vector;

/**
 * Result of a user-info query. info_type 1 means the user's own profile; persons holds the
 * PersonInfo entries found (the first one is the user).
 */
public class UserRelationRet extends BaseRet {
    public int platform = ePlatform.None.val();
    public int info_type = 0;
    public Vector persons = new Vector();

    public UserRelationRet() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserRelationRet : \n");
        sb.append(super.toString());
        sb.append("platform : " + platform + "\n");
        sb.append("info_type : " + info_type + "\n");
        for (int i = 0; i < persons.size(); i++) {
            sb.append("person " + i + " : " + persons.get(i) + "\n");
        }
        return sb.toString();
    }
}
