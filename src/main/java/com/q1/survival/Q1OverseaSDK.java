/*
 * Wraps Q1PlatformSDK for the Unity game as a singleton that is created on first use. initSDK
 * initialises the platform with the activity, starts the event system and logs out. init, called
 * separately, registers the Unity receiver and builds the single login callback that every login
 * method hands to the platform. Login results become pipe-separated strings sent to Unity under
 * Q1SDK_LoginInfo. A successful login also reports a login event using the stored server, user,
 * name and level. The query methods swallow exceptions and return null or false.
 */
package com.q1.survival;

import android.app.Activity;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;

public class Q1OverseaSDK {
    boolean init;
    //当前登录账号ID
    private int userID;
    //当前登录服务器ID
    private int serverID = 3015001;
    //当前登录账号等级
    private int userLevel = 1;
    //当前登录账号名字
    private String userName = "Flipped User";
    public Activity currentActity;
    boolean sdkInit;
    //单列
    private static Q1OverseaSDK _inst;

    public static Q1OverseaSDK getInstance() {
        if (_inst == null) {
            _inst = new Q1OverseaSDK();
        }
        return _inst;
    }

    public static void debugLog(String log) {
        Log.d("Q1OverseaSDK", log);
    }

    /**
     * Stays null until init runs, so the login methods need init to have been called first.
     */
    private IQ1SdkLoginCallback loginCallBack;


    /**
     * Registers the Unity receiver for SDK_TYPE_Q1_SDK and builds the login callback; a failed
     * registration is only logged and the method carries on.
     */
    public boolean init(String gameObjectName,String functionName) {
        //注册回调
        if (UnityMessageSender.registerUnity(UnityMessage.SDK_TYPE_Q1_SDK, gameObjectName, functionName)) {
            debugLog("注册Unity回调成功！");
        } else {
            debugLog("注册Unity回调失败！");
        }

        debugLog("创建IQ1SdkLoginCallback！");
        loginCallBack = new IQ1SdkLoginCallback() {
            @Override
            public void onLogin(Q1UserInfo user) {
                // A null user sends nothing to Unity.
                if (user != null) {
                    String token = user.getSession();
                    userID = user.getUserId();
                    // The numeric user ID serves as name, user key and event value. For example,
                    // ID 42 with session abc reports a login event with key and value "42" and
                    // sends "abc|42" to Unity.
                    String name = user.getUserId() + "";
                    //上报角色信息
                    userEventReported(name, "login", name);
                    debugLog("登录成功：" + token + "|" + name);
                    UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1_SDK, UnityMessage.Q1SDK_LoginInfo, token + "|" + name);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                debugLog("登录失败：" + errorCode + '@' + message);
                // Errors reuse the LoginInfo tag with an error prefix, so code 5 with message
                // timeout becomes "error|5|timeout".
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1_SDK, UnityMessage.Q1SDK_LoginInfo, "error" + '|' + errorCode + '|' + message);
            }
        };
        // Returns the result stored by an earlier initSDK, which is false if initSDK has not yet
        // succeeded.
        return sdkInit;
    }

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public void initSDK(Activity activity) {
        debugLog("sdk初始化开始");
        // Cleared first so that a null activity leaves no earlier activity behind.
        currentActity = null;
        if (activity == null) {
            debugLog("activity==null，初始化失败");
        }
        try {
            debugLog(" Q1PlatformSDK.init");
            currentActity = activity;
            if (activity == null) {
                debugLog("activity==null,初始化Q1OverseaSDK失败！");
                return;
            }
            sdkInit = Q1PlatformSDK.init(activity);
            // A false result is only logged, and startEvent and logout still run; only a thrown
            // exception ends the method early.
            if (sdkInit) {
                debugLog("初始化Q1OverseaSDK成功！");
            } else {
                debugLog("初始化Q1OverseaSDK失败！");
            }
        } catch (Exception e) {
            debugLog("Q1PlatformSDK.init初始化失败：" + e.toString());
            return;
        }
        try {
            debugLog("Q1PlatformSDK.startEvent");
            Q1PlatformSDK.startEvent("openSDK", "Flipped");
        } catch (Exception e) {
            debugLog("Q1PlatformSDK.startEvent启动事件系统失败：" + e.toString());
            return;
        }
        // Reached only when neither platform call threw.
        logout();
        debugLog("sdk初始化结束");
    }

    /**
     * 设置服务器区域
     *
     * @param region
     */
    public void setRegion(int region) {
        Q1PlatformSDK.setRegion(region);
    }

    /**
     * 设置Debug模式
     *
     * @param enable
     */
    public void setDebug(boolean enable) {
        Q1PlatformSDK.setDebug(enable);
    }

    /**
     * 设置是否输出Logcat日志
     *
     * @param enable
     */
    public void setLogcat(boolean enable) {
        Q1PlatformSDK.setLogcat(enable);
    }


    /**
     * 设置角色名字和等级
     *
     * @param name
     * @param level
     */
    public void setActorInfo(String name, int level) {
        this.userName = name;
        this.userLevel = level;
    }


    /**
     * 上报角色信息
     *
     * @param userKey
     */
    public void userEventReported(String userKey, String event, String value) {
        // Uses whatever setActorInfo last stored, or else the defaults of level 1 and the preset
        // name.
        Q1PlatformSDK.userEvent(serverID, userID, userName, userLevel, userKey, event, value);
    }


    /**
     * 平台登录
     */
    public void login() {
        try {
            debugLog("请求平台登录！");
            Q1PlatformSDK.login(loginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("平台登录异常！");
        }

    }

    /**
     * 游客登录
     */
    public void guestLogin() {
        try {
            debugLog("请求游客登录！");
            Q1PlatformSDK.guestLogin(loginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("游客异常！");
        }
    }

    /**
     * google登录
     */
    public void googleLogin() {
        try {
            debugLog("请求google登录！");
            Q1PlatformSDK.googleLogin(loginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("google登录异常！");
        }

    }

    /**
     * Facebook登录
     */
    public void facebookLogin() {
        try {
            debugLog("请求Facebook登录！");
            Q1PlatformSDK.facebookLogin(loginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("Facebook登录异常！");
        }

    }

    /**
     * 退出登录
     */
    public void logout() {
        Q1PlatformSDK.logout();
    }

    /**
     * 获取用户Email
     *
     * @return
     */
    public String getEmail() {
        try {
            return Q1PlatformSDK.getEmail();
        } catch (Exception e) {
            debugLog("获取用户Email异常！" + e.toString());
        }
        // null means the platform call threw.
        return null;
    }

    /**
     * 绑定账号类型
     *
     * @param type 0 去绑定界面
     *             1  绑定游客转正
     */
    public void userBind(int type) {
        try {
            Q1PlatformSDK.userBind(type);
        } catch (Exception e) {
            debugLog("账号绑定异常！" + e.toString());
        }
    }


    /**
     * 是否游客账号
     *
     * @return 是否登录(游客账号)
     */
    public boolean visitor() {
        try {
            return Q1PlatformSDK.visitor();
        } catch (Exception e) {
            debugLog("获取是否游客账号异常！" + e.toString());
        }
        // false is also returned when the platform call throws, so it can't be told apart from a
        // real false.
        return false;
    }

    /**
     * 是否实名认证用户
     *
     * @return 是否实名认证用户
     */
    public boolean isIdAuth() {
        try {
            return Q1PlatformSDK.isIdAuth();
        } catch (Exception e) {
            debugLog("获取是否已经实名异常！" + e.toString());
        }
        // As with visitor, a thrown exception also yields false.
        return false;
    }


}
