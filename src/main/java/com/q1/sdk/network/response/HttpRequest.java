/*
 * Builds every server command from key/value pairs plus the common app id, pid, uuid, session and
 * time, signs the sorted fields, and runs the exchange on one background thread. Most public
 * methods differ only in command number, path and fields. Some wrap the page's callback so that
 * account state is stored before that callback runs. The command number goes only to
 * ResponseDispatcher, and the path or url picks the server endpoint.
 */
package com.q1.sdk.network.response;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.UserInfoStore;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.core.http.NetworkException;
import com.q1.sdk.core.task.Request;
import com.q1.sdk.storage.PreferenceStore;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's server commands. Each posts its fields to the server url with the app id, pid, uuid,
 * session and a sign, shows the loading dialog while it runs, and hands the answer to
 * ResponseDispatcher. A failed exchange reaches the callback as code -9.
 */
public final class HttpRequest {

    /**
     * One thread for all commands, so they run one after another in the order sent, and a slow
     * exchange holds up every later one.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void login(String account, String password, ResponseCallback callback,
                             DialogCallback dialogCallback, boolean rememberPassword) {
        // Shares loginCallback with quickRegister. The account and password go to the server and,
        // on success, to AccountManager.saveAccount.
        post(2, "login", loginCallback(account, password, rememberPassword, callback), dialogCallback,
                "account", account, "password", password);
    }

    public static void quickRegister(String account, String password, ResponseCallback callback,
                                     DialogCallback dialogCallback, boolean rememberPassword) {
        post(7, "quickRegister", loginCallback(account, password, rememberPassword, callback), dialogCallback,
                "account", account, "password", password);
    }

    public static void socialLogin(String token, String type, String openid, ResponseCallback callback,
                                   DialogCallback dialogCallback) {
        // Passes an empty account, so loginCallback stores the login and makes the user current
        // but skips saveAccount.
        post(24, "socialLogin", loginCallback("", "", false, callback), dialogCallback,
                "token", token, "type", type, "openid", openid);
    }

    public static void requestPhoneCaptcha(String phone, ResponseCallback callback, DialogCallback dialogCallback) {
        // Sends the same command 3 and path as sendSmsCode.
        sendSmsCode(phone, callback, dialogCallback);
    }

    public static void sendSmsCode(String phone, ResponseCallback callback, DialogCallback dialogCallback) {
        post(3, "sendSmsCode", callback, dialogCallback, "phone", phone);
    }

    public static void verifySmsCode(String phone, String code, int bind, ResponseCallback callback,
                                     DialogCallback dialogCallback) {
        // bind is sent as its decimal string, so 1 becomes "1".
        post(4, "verifySmsCode", callback, dialogCallback, "phone", phone, "code", code, "bind", String.valueOf(bind));
    }

    public static void setPassword(String account, String token, String password, int type,
                                   ResponseCallback callback, DialogCallback dialogCallback) {
        // With a token, this overload sends command 23 to resetPassword. The overload without a
        // token sends command 12 to setPassword.
        post(23, "resetPassword", callback, dialogCallback,
                "account", account, "token", token, "password", password, "type", String.valueOf(type));
    }

    public static void setPassword(String account, String password, int type, ResponseCallback callback,
                                   DialogCallback dialogCallback) {
        post(12, "setPassword", callback, dialogCallback,
                "account", account, "password", password, "type", String.valueOf(type));
    }

    public static void changePassword(String account, String oldPassword, String password,
                                      ResponseCallback callback, DialogCallback dialogCallback) {
        // Shares command 12 with setPassword, so only the path and the oldPassword field tell them
        // apart.
        post(12, "changePassword", callback, dialogCallback,
                "account", account, "oldPassword", oldPassword, "password", password);
    }

    public static void checkAccount(String account, ResponseCallback callback, DialogCallback dialogCallback) {
        post(16, "checkAccount", callback, dialogCallback, "account", account);
    }

    public static void requestBindSwitch(ResponseCallback callback, DialogCallback dialogCallback) {
        // Command 8 is also used by bindState and bindAccount, so the path is what separates them
        // at the server.
        post(8, "bindSwitch", callback, dialogCallback);
    }

    public static void queryBindState(ResponseCallback callback, DialogCallback dialogCallback) {
        post(8, "bindState", callback, dialogCallback);
    }

    /**
     * Binds the signed-in account to a Google ("2") or Facebook ("1") sign-in; the answer is the
     * account after the bind.
     */
    public static void bindAccount(boolean isNew, boolean verified, String pid, String token, String type,
                                   String openid, final ResponseCallback callback, DialogCallback dialogCallback) {
        // The answer is stored with saveLogin before the page's callback runs, so that callback
        // sees the account as it is after the bind.
        post(8, "bindAccount", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AccountManager.getInstance().saveLogin(json);
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, int messageResId) {
                callback.onFailure(code, messageResId);
            }
        }, dialogCallback, "isnew", isNew ? "1" : "0", "verified", verified ? "1" : "0", "bindpid", pid,
                "token", token, "type", type, "openid", openid);
    }

    public static void sendVerifyCode(String phone, ResponseCallback callback, DialogCallback dialogCallback) {
        post(19, "sendVerifyCode", callback, dialogCallback, "phone", phone);
    }

    public static void submitPhoneIdentity(String phone, String code, String idNumber, ResponseCallback callback,
                                           DialogCallback dialogCallback) {
        // idCallback marks the account authenticated when an id number was given, and only then
        // does the page's callback run.
        post(20, "bindPhone", idCallback(idNumber, callback), dialogCallback,
                "phone", phone, "code", code, "idnumber", idNumber);
    }

    public static void sendEmailCode(String email, ResponseCallback callback, DialogCallback dialogCallback) {
        post(21, "sendEmailCode", callback, dialogCallback, "email", email);
    }

    public static void submitEmailIdentity(final String email, String code, String idNumber,
                                           final ResponseCallback callback, DialogCallback dialogCallback) {
        // idCallback is the outer wrapper, so on success the id status is set first, then the
        // email is stored, then the page's callback runs.
        post(22, "bindEmail", idCallback(idNumber, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                PreferenceStore.setUserEmail(email);
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, int messageResId) {
                callback.onFailure(code, messageResId);
            }
        }), dialogCallback, "email", email, "code", code, "idnumber", idNumber);
    }

    /**
     * Real-name authentication; with query set it only asks for the account's state.
     */
    public static void idAuth(String name, String idNumber, boolean query, final ResponseCallback callback,
                              DialogCallback dialogCallback) {
        post(13, "idAuth", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // optInt gives 0 when the answer has no idcard field, so a missing field stores 0.
                AccountManager.getInstance().setIdCardStatus(json.optInt("idcard"));
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, int messageResId) {
                callback.onFailure(code, messageResId);
            }
        }, dialogCallback, "name", name, "idnumber", idNumber, "query", query ? "1" : "0");
    }

    public static void addOrder(int type, String userId, String channelRole, String role, String orderNo,
                                String amount, String description, String devStr, ResponseCallback callback,
                                DialogCallback dialogCallback) {
        // type is sent as its decimal string, and the other values are sent as given.
        post(25, "addOrder", callback, dialogCallback, "type", String.valueOf(type), "userid", userId,
                "channelrole", channelRole, "role", role, "orderno", orderNo, "amount", amount,
                "description", description, "devstr", devStr);
    }

    public static void notifyPayResult(String payResult, ResponseCallback callback, DialogCallback dialogCallback) {
        // Shares command 26 with confirmGooglePay.
        post(26, "notifyPayResult", callback, dialogCallback, "payresult", payResult);
    }

    /**
     * Confirms a Google purchase at the callback url the order came with.
     */
    public static void confirmGooglePay(String callbackUrl, String orderId, String productId, String price,
                                        String purchaseData, String signature, String dataSign, String secureSign,
                                        ResponseCallback callback, DialogCallback dialogCallback) {
        // Calls send directly, so the request goes to callbackUrl as given instead of the server
        // url plus a path. The fields are still signed the same way.
        send(26, callbackUrl, callback, dialogCallback, "orderid", orderId, "productid", productId, "price", price,
                "purchasedata", purchaseData, "signature", signature, "datasign", dataSign, "securesign", secureSign);
    }

    /**
     * A successful login stores the account and makes the user current before the page's callback
     * runs; a failed one is told to the game.
     */
    private static ResponseCallback loginCallback(final String account, final String password,
                                                  final boolean rememberPassword, final ResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Stores the login before the user object is built and made current.
                AccountManager.getInstance().saveLogin(json);
                PreferenceStore.setUserEmail(json.optString("email"));
                // An empty account, as socialLogin passes, skips saving the account and password.
                if (account.length() > 0)
                    AccountManager.getInstance().saveAccount(account, password, rememberPassword);
                Q1UserInfo info = Q1UserInfo.createFromExisting();
                info.setOpenInfo(AccountManager.getInstance().getOpenInfo());
                // setUserInfo tells the game of the login before the page's callback runs. During
                // a bind that keeps the userid, it tells the bind listeners instead.
                UserInfoStore.getInstance().setUserInfo(info);
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, int messageResId) {
                // The game's login callback, or a pending bind, hears of the failure first, and
                // then the page's callback does.
                UserInfoStore.getInstance().notifyFailure(code, messageResId);
                callback.onFailure(code, messageResId);
            }
        };
    }

    /**
     * An id number given with a binding authenticates the account.
     */
    private static ResponseCallback idCallback(final String idNumber, final ResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // An empty id number leaves the stored id status unchanged.
                if (idNumber.length() > 0)
                    AccountManager.getInstance().setIdCardStatus(1);
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, int messageResId) {
                callback.onFailure(code, messageResId);
            }
        };
    }

    private static void post(int cmd, String path, ResponseCallback callback, DialogCallback dialogCallback,
                             String... fields) {
        // Plain concatenation, so no separator is added between the server url and the path.
        send(cmd, AppConfig.getServerUrl() + path, callback, dialogCallback, fields);
    }

    private static void send(final int cmd, final String url, final ResponseCallback callback,
                             final DialogCallback dialogCallback, String... pairs) {
        // A TreeMap keeps the keys in ascending order, which fixes the order of both the sign
        // source and the posted body.
        final Map<String, Object> fields = new TreeMap<String, Object>();
        // pairs alternate key and value. An odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        // These common fields are put after the caller's pairs, so a caller key with the same name
        // is overwritten. bindAccount sends its pid as bindpid, which keeps it apart.
        fields.put("appid", AppConfig.getAppId());
        fields.put("pid", String.valueOf(AppConfig.getPid()));
        fields.put("uuid", AccountUtil.getUuid());
        fields.put("session", AccountManager.getInstance().getSession());
        fields.put("time", AccountUtil.getCurrentTime());
        StringBuilder source = new StringBuilder();
        // Each field adds key=value& in key order, so account=a and appid=b give
        // account=a&appid=b&. The values are not URL-encoded here.
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            source.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        // The sign key follows the last & as key=. sign is added only after the source is built,
        // so it is posted but is not part of its own hash.
        fields.put("sign", AccountUtil.hash(source + "key=" + AccountUtil.getSignKey()));

        // Runs on the caller's thread, before the task is queued.
        ResponseDispatcher.runOnUiThread(dialogCallback);
        // No token is given to Request here, so a cancelled page does not skip the exchange.
        // dialogCallback only reaches ResponseDispatcher.
        Request.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    ResponseDispatcher.dispatchResponse(exchange(url, fields), cmd, callback, dialogCallback);
                } catch (NetworkException e) {
                    // Dispatches a code -9 answer so the callback still runs, then rethrows so
                    // Request hands the exception to its error listener.
                    ResponseDispatcher.dispatchResponse(new JSONObject().put("code", -9), cmd, callback, dialogCallback);
                    throw e;
                } finally {
                    // Because this is in finally, the dismissal is posted to the UI thread after
                    // success, after a network failure, and after any other exception from
                    // dispatching.
                    Request.call(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            DialogManager.dismissLoadingDialog();
                            return null;
                        }
                    }, Request.UI_THREAD_EXECUTOR);
                }
                return null;
            }
        }, executor);
    }

    /**
     * Posts the fields as a form and reads the JSON answer.
     */
    static JSONObject exchange(String url, Map<String, ?> fields) throws NetworkException {
        // Any failure in here leaves as a NetworkException whose message is the url.
        try {
            StringBuilder body = new StringBuilder();
            // Entries are joined with & only between them, and each key and value is URL-encoded
            // as UTF-8, so a value of "a b" becomes a+b.
            for (Map.Entry<String, ?> field : fields.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10000 ms, so connecting can wait about 10 s, and each read can
            // wait 10 s more.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Turning on output makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for error statuses of 400 and up, and the catch turns that
            // into a NetworkException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, which ends the loop. It does not return 0 with a
            // 1024-byte buffer.
            while ((n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The whole answer is decoded as UTF-8 and must be one JSON object. An array or plain
            // text fails with JSONException, which also becomes a NetworkException.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            throw new NetworkException(url, e);
        }
    }
}
