/*
 * Turns a server command number and response code into an Android string resource id for the
 * user-facing message. The code is first formatted into a key name such as Q1_Resp_Login_N5, then
 * looked up through ResourceUtil, falling back to a generic error string if that lookup throws.
 * Order commands go through their own key builder. The resolver is a lazily created singleton with
 * no mutable state.
 */
package com.q1.sdk.network.response;

import android.text.TextUtils;

import com.q1.sdk.core.ResourceUtil;

/**
 * 服务器响应码解析器
 */
public final class ResponseCodeResolver {

    private static volatile ResponseCodeResolver instance = null;

    private ResponseCodeResolver() {
    }

    /**
     * 取得响应码解析器实例
     */
    public static ResponseCodeResolver getInstance() {

        // Double-checked locking: the volatile field lets later callers skip the lock once the
        // instance is published.
        if (instance == null) {
            synchronized (ResponseCodeResolver.class) {
                if (instance == null) {
                    instance = new ResponseCodeResolver();
                }
            }
        }
        return instance;
    }

    private String buildResponseKey(int command, int code) {

        // Codes 0, 2 and 3 get the common key for any command, e.g. code 2 gives Q1_Resp_Common_2.
        String strCode = String.valueOf(code);
        // 0、2、3 使用通用提示
        if (code != 0 && code != 2 && code != 3) {

            // 系统响应码的处理
            if (code < 0) {
                // A negative code becomes N plus its absolute value: command 2 with code -5 gives
                // Q1_Resp_Login_N5, while positive codes keep their digits, e.g. command 8 with
                // code 7 gives Q1_Resp_Bind_7.
                strCode = new StringBuilder().append("N")
                        .append(Math.abs(code)).toString();

                // -9 returns the common key before the command table is consulted, so it never
                // throws even for an unmapped command.
                if (code == -9) return String.format("Q1_Resp_Common_%s", strCode);
            }

            String key = null;
            switch (command) {
                case 2:
                    key = "Q1_Resp_Login_%s";
                    break;
                case 3:
                    key = "Q1_Resp_RegisterVerifyCode_%s";
                    break;
                case 4:
                    key = "Q1_Resp_MRegisterByPWDCheck_%s";
                    break;
                case 5:
                    key = "Q1_Resp_ForgetPasswordVerifyCode_%s";
                    break;
                case 17:
                    key = "Q1_Resp_ForgetCheckCode_%s";
                    break;
                case 18:
                    key = "Q1_Resp_ForgetSetPwd_%s";
                    break;
                case 7:
                    key = "Q1_Resp_UserRegister_%s";
                    break;
                case 24:
                    key = "Q1_Resp_MGJUserLogOn_%s";
                    break;
                case 8:
                    key = "Q1_Resp_Bind_%s";
                    break;
                case 12:
                    key = "Q1_Resp_SetPassword_%s";
                    break;
                case 13:
                    key = "Q1_Resp_IdAuth_%s";
                    break;
                case 23:
                    key = "Q1_Resp_MSetPassword_%s";
                    break;
                case 16:
                    key = "Q1_Resp_UserNameExists_%s";
                    break;
                case 6:
                    key = "Q1_Resp_ForgetPassword_%s";
                    break;
                case 19:
                    key = "Q1_Resp_MBindPhoneVerifyCode_%s";
                    break;
                case 20:
                    key = "Q1_Resp_MBindPhone_%s";
                    break;
                case 21:
                    key = "Q1_Resp_MBindEmailVerifyCode_%s";
                    break;
                case 22:
                    key = "Q1_Resp_MBindEmail_%s";
                    break;
                default:
                    break;
            }

            // An unmapped command throws here. Because this runs while the argument to lookupId is
            // evaluated, the exception reaches the caller of resolveMessage instead of falling
            // back to the generic error string.
            if (!TextUtils.isEmpty(key)) return String.format(key, strCode);

            else
                throw new IllegalArgumentException("Commands : " + command
                        + ", code : " + code + " doesn't exists ");
        } else {
            return String.format("Q1_Resp_Common_%s", strCode);
        }
    }

    private String buildOrderResponseKey(int command, int code) {

        // Unlike buildResponseKey, every code gets the N prefix with its absolute value, so 5 and
        // -5 both become N5 and 0 becomes N0, with no common-key case for 0, 2 or 3.
        String strCode = new StringBuilder()
                .append("N").append(Math.abs(code))
                .toString();

        if (code == -9) return String.format("Q1_Resp_Common_%s", strCode);

        String key = null;

        // Only commands 25 and 26 are mapped; any other command throws below unless the code is
        // -9.
        switch (command) {
            case 25:
                key = "Q1_Resp_MOrderAdd_%s";
                break;
            case 26:
                key = "Q1_Resp_PayOrderConfirm_%s";
                break;
        }

        if (!TextUtils.isEmpty(key)) return String.format(key, strCode);
        else
            throw new IllegalArgumentException("Commands : " + command
                    + ", code : " + code + " doesn't exists ");

    }

    /**
     * 根据服务器端回复的code码取得订单相关的提示信息
     *
     * @param code Server's response code
     */
    public int resolveOrderMessage(int command, int code) {

        return lookupId(buildOrderResponseKey(command, code));
    }

    /**
     * 根据服务器端回复的code码取得相应的提示信息
     *
     * @param code Server's response code
     */
    public int resolveMessage(int command, int code) {
        return lookupId(buildResponseKey(command, code));
    }

    private int lookupId(String key) {

        try {
            // If the lookup throws, the id of Q1_Resp_Request_Code_Error is returned instead; a
            // failure of that second lookup is not caught.
            return ResourceUtil.getStringId(key);
        } catch (Exception e) {
            e.printStackTrace();
            return ResourceUtil.getStringId("Q1_Resp_Request_Code_Error");
        }
    }

    /**
     * 判断服务器端返回的结果是否是成功
     *
     * @param code Server's response code
     */
    public boolean isSuccess(int code) {
        // Only 1 counts as success; 0, 2, 3 and all negatives go on to message resolution.
        return code == 1;
    }
}
