/*
 * Contract the user module implements so that UserApi can delegate login, logout, login records,
 * intent and activity-result forwarding, activity lifecycle calls, platform lookups and user info
 * queries to it, one interface method per UserApi method.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;

public interface UserInterface {

    void login(ePlatform platform);

    void autoLogin();

    void logout();

    UserLoginRet getLoginRecord();

    boolean switchUser(boolean clearUserRet);

    void setUserListener(UserListener listener);

    String getRegisterChannelId();

    void handleIntent(Intent intent);

    ePlatform getLoginPlatform();

    ePlatform getStartPlatform();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    Object getPlatformObject(ePlatform platform);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);


}
