/*
 * Holds the numeric SDK type slots and the method-name strings that UnityMessageSender puts in
 * front of the data it sends to Unity.
 */
package com.q1.survival;

/*
*调用Unity方法的标记类
*/
public class UnityMessage {
    public static int SDK_TYPE_MIN = 0;
    //微信
    public static int SDK_TYPE_WX = 0;
    //微博
    public static int SDK_TYPE_WB = 1;
    //联运SDK
    public static int SDK_TYPE_Q1 = 2;
    //U8联运SDK
    public static int SDK_TYPE_U8 = 3;
    //Q1海外MSDK
    public static int SDK_TYPE_Q1_SDK = 4;

    /**
     * 绑定
     */
    public static int SDK_BIND_ACCOUTN = 5;
    /**
     * 查询绑定
     */
    public static int SDK_BIND_CHECK = 6;
    /**
     * 绑定确认
     */
    public static int SDK_BIND_CONFIRM = 7;
    /**
     * SDK_TYPE_MIN is the inclusive lower bound and SDK_TYPE_MAX the exclusive upper bound of
     * valid types, so types 0 to 7 are accepted. MAX also sets the size of the sender's slot
     * array.
     */
    public static int SDK_TYPE_MAX = 8;
    

    /**
     * These strings go out as the method tag before '#', so the Unity handler has to match the
     * string values, not the field names.
     */
    public static String StartPlatformCapturer = "StartPlatformCapturer";

    public static String Q1SDK_PayInfo = "Q1SDK_PayInfo";
    public static String Q1SDK_LoginInfo = "Q1SDK_LoginInfo";
    public static String Q1SDK_ShareInfo = "Q1SDK_ShareInfo";
    public static String Q1SDK_BindInfo = "Q1SDK_BindInfo";

    public static String Q1SDK_InitState = "Q1OSDK_InitState";
    public static String Q1_LoginInfo = "Q1_LoginInfo";

    public static String Q1_IdAuth = "Q1_IdAuth";

    public static String Q1_PayInfo = "Q1_PayInfo";

    public static String U8_CALLBACK_INIT = "OnInitSuc";
    public static String U8_CALLBACK_LOGIN = "OnLoginSuc";
    public static String U8_CALLBACK_LOGOUT = "OnLogout";
    public static String U8_CALLBACK_PAY = "OnPaySuc";
    public static String U8_CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";

    public static String WB_TokenInfo = "WB_TokenInfo";

    public static String WX_InstallState = "WX_InstallState";
    public static String WX_LoginCode = "WX_LoginCode";
    public static String WX_Notice = "WX_Notice";


}
