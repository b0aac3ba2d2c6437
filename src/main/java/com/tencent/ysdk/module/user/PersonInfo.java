package com.tencent.ysdk.module.user;

/**
 * Public profile data of a user, the entries of UserRelationRet.persons.
 */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureMiddle = "";
}
