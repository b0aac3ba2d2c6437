/*
 * Static entry point for the QQ user module: a lazily created singleton that looks up the module
 * registered as "user_qq" once, in its constructor, and forwards each call to it. If that lookup
 * fails, impl stays null for the life of the singleton, so the module must be registered before
 * the first getInstance call. Without it, login, logout, listener and query calls do nothing.
 * getLoginRet returns an error record, getLastLoginRet, handleWakeup and getTencent return null,
 * and onActivityResult returns false.
 */
package com.tencent.ysdk.module.user.impl.qq;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;

@YSDKSupportVersion(value = "1.0.0")
public class QQUserFacade {
  /**
   * volatile, so the double-checked locking in getInstance publishes a fully constructed facade to
   * other threads.
   */
  private static volatile QQUserFacade instance = null;

  private UserModuleApi impl;

  private QQUserFacade() {
    ModuleManager instance = ModuleManager.getInstance();
    if (null != instance) {
      BaseModule module = instance.getModule("user_qq");
      if (null != module && module instanceof UserModuleApi) {
        impl = (UserModuleApi) module;
      }
    }
  }

  public static QQUserFacade getInstance() {
    // The unlocked read avoids locking once the facade exists. The second check inside the lock
    // stops two threads that both saw null from each creating a facade.
    if (instance == null) {
      synchronized (QQUserFacade.class) {
        if (instance == null) {
          instance = new QQUserFacade();
        }
      }
    }
    return instance;
  }

  /**
   * 重新拉起授权页面
   */
  public void login() {
    if (null != impl) {
      impl.login();
    }
  }

  /**
   * 用拉起时带来的票据登录
   */
  public void loginWithLaunchRecord() {
    if (null != impl) {
      impl.loginWithLaunchRecord();
    }
  }

  /**
   * 设置开启完全自动登录逻辑
   */
  public void loginWithLocalRecord(boolean isAutoLogin) {
    if (null != impl) {
      impl.loginWithLocalRecord(isAutoLogin);
    }
  }

  /**
   * 调用模块的注销逻辑
   */
  public void logout() {
    if (null != impl) {
      impl.logout();
    }
  }


  /**
   * 获取登录返回记录
   * @return UserLoginRet 登录态记录对象
   */
  public UserLoginRet getLoginRet() {
    UserLoginRet ret = null;
    if (null != impl) {
      ret = impl.getLoginRecord();
    } else {
      // Unlike the other getters, a missing module yields a non-null record with ret 1 and flag
      // QQ_NotSupportApi.
      ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = eFlag.QQ_NotSupportApi;
    }
    return ret;
  }


  /**
   * 上次登录的记录
   * @return UserLoginRet 登录态记录对象
   */
  public UserLoginRet getLastLoginRet() {
    UserLoginRet ret = null;
    if (null != impl) {
      // Returns the module's launch record, not its login record, and null when there is no
      // module.
      ret = impl.getLaunchRecord();
    }
    return ret;
  }

  /**
   * 设置回调
   * 在sdk 初始化和各接口调用后监听回调
   * @param listener 平台监听回调
   */
  public void setUserListener(UserListener listener) {
    if (null != impl) {
      impl.setLoginListener(listener);
    }
  }

  /**
   * 唤醒时提取数据是否有登录相关
   *
   * @param intent intent 用于拉起唤起执行的intent
   * @see android.content.Intent
   * @return 唤醒结果，模块未初始化时为null
   */
  public WakeupRet handleWakeup(Intent intent) {
    if (null != impl) {
      return impl.handleIntent(intent);
    }
    return null;
  }

  public void queryUserInfo(UserRelationListener relationListener) {
    if (null != impl) {
      impl.queryUserInfo(relationListener);
    }
  }

  /**
   * A 获取当前Module持有平台的特定token，对应为ePlatform.QQ类型时，返回Tencent；
   * D 获取不到对应的token情况下返回null
   */
  public Tencent getTencent() {
    Tencent tencent = null;
    if (null != impl) {
      Object platformObj = impl.getPlatformObject();
      // Any platform object that is not a Tencent instance, including null, yields null.
      if (null != platformObj && platformObj instanceof Tencent) {
        tencent = (Tencent) platformObj;
      }
    }
    return tencent;
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean ret = false;
    if (null != impl) {
      ret = impl.onActivityResult(requestCode, resultCode, data);
    }
    return ret;
  }

}
