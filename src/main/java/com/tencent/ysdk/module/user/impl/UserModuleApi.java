/*
 * Common contract for a login backend. login, logout and the record-based logins start or end a
 * session, results go to the listener given to setLoginListener, and getLoginRecord returns the
 * current session state.
 */
package com.tencent.ysdk.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

public interface UserModuleApi {
	
	public void login();
	
	public void logout();
	
	public void loginWithLocalRecord(boolean auto);

	public void loginWithLaunchRecord();
	
	public WakeupRet handleIntent(Intent intent);
	
	public UserLoginRet getLoginRecord();
	
	public UserLoginRet getLaunchRecord();
	
	public void setLoginListener(UserListener listener);
	
	public void queryUserInfo(UserRelationListener listener);
	
	public Object getPlatformObject();
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
