package com.tencent.ysdk.module.user.impl.wx;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;

/**
 * Thin facade over the "user_wx" module. Every method becomes a no-op, or returns null or an empty
 * result, when that module is not available.
 */
@YSDKSupportVersion("1.0.0")
public class WXUserManager
{
  private static String tag = null;
  private UserModuleApi userInterface;
  private static volatile WXUserManager instance;

  private WXUserManager()
  {
  }

  public static WXUserManager getInstance()
  {
    // Double-checked locking. The volatile instance means another thread never sees a half-built
    // manager.
    if (instance == null)
      synchronized (WXUserManager.class)
      {
        if (instance == null)
        {
          // The module is looked up only once. If "user_wx" is registered after the first
          // getInstance, this instance keeps a null userInterface.
          WXUserManager manager = new WXUserManager();
          ModuleManager moduleManager = ModuleManager.getInstance();
          if (moduleManager != null)
          {
            BaseModule module = moduleManager.getModule("user_wx");
            if ((module != null) && ((module instanceof UserModuleApi)))
              manager.userInterface = ((UserModuleApi)module);
          }
          // Published only after userInterface is set, so readers outside the lock see the final
          // state.
          instance = manager;
        }
      }
    return instance;
  }

  /**
   * Starts the WeChat login. UserModule.login calls it for ePlatform.WX.
   */
  public void login()
  {
    if (this.userInterface != null)
      this.userInterface.login();
  }

  public UserLoginRet getLoginRet()
  {
    if (this.userInterface != null)
      return this.userInterface.getLoginRecord();
    Logger.error("userInterfaceImp is null");
    // Returns an empty UserLoginRet rather than null, unlike getLastLoginRet, which can return
    // null.
    return new UserLoginRet();
  }

  public UserLoginRet getLastLoginRet()
  {
    UserLoginRet loginRet = null;
    if (this.userInterface != null)
      loginRet = this.userInterface.getLaunchRecord();
    return loginRet;
  }

  public void setUserListener(UserListener listener)
  {
    if (this.userInterface != null)
      this.userInterface.setLoginListener(listener);
  }

  public WakeupRet handleWakeup(Intent intent)
  {
    WakeupRet wakeupRet = null;
    if (this.userInterface != null)
      wakeupRet = this.userInterface.handleIntent(intent);
    return wakeupRet;
  }

  /**
   * Logs in with the stored record, as a timer login when enabled, like QQUserFacade.loginWithLocalRecord.
   */
  public void loginWithLocalRecord(boolean enabled)
  {
    if (this.userInterface != null)
      this.userInterface.loginWithLocalRecord(enabled);
  }

  /**
   * Logs in with the record a WeChat wakeup or login answer brought. UserModule.reLogin calls it.
   */
  public void loginWithLaunchRecord()
  {
    if (this.userInterface != null)
      this.userInterface.loginWithLaunchRecord();
  }

  /**
   * Signs the WeChat user out. Only UserModule.logout calls it.
   */
  public void logout()
  {
    if (this.userInterface != null)
      this.userInterface.logout();
  }

  /**
   * Queries the user's profile once; the result goes to listener, or to the user listener when
   * listener is null.
   */
  public void queryUserInfo(UserRelationListener listener)
  {
    if (this.userInterface != null)
      this.userInterface.queryUserInfo(listener);
  }

  public IWXAPI getWXApi()
  {
    Object platformObject = null;
    if (this.userInterface != null)
      platformObject = this.userInterface.getPlatformObject();
    // Null when there is no module or when the platform object is not an IWXAPI.
    if ((platformObject != null) && ((platformObject instanceof IWXAPI)))
      return (IWXAPI)platformObject;
    return null;
  }
}
