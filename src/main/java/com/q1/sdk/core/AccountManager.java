/*
 * Holds the signed-in account as in-memory fields that mirror the private "q1Account" preferences.
 * Writers commit to the preferences first. saveLogin and saveLoginState then call refresh to
 * reload every field, while the single-field setters also assign the one field they change.
 * Callers read through the getters, so refresh must run before the first read, as SdkContext.init
 * does, or the fields keep their defaults. Saved credentials for the account list go separately
 * through the account-history DAO.
 */
package com.q1.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.q1.sdk.database.dao.AccountHistoryDao;
import com.q1.sdk.internal.database.bean.AccountHistory;

import org.json.JSONObject;

/**
 * The signed-in account, filled from the server's login answer and persisted.
 */
public class AccountManager {
    /**
     * Eagerly created singleton; every caller shares these fields.
     */
    private static final AccountManager instance = new AccountManager();

    private String session = "";
    /**
     * "0" is the user id when no login is stored, the same default refresh uses.
     */
    private String userId = "0";
    private String accountName = "";
    private String nickname = "";
    private String openInfo = "";
    private boolean trialAccount;
    private boolean phoneBound;
    private boolean emailBound;
    private int idCardStatus;
    private int loginState;

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Depends on SdkContext.init having set the context; every read and write here goes through
     * it.
     */
    private SharedPreferences prefs() {
        return SdkContext.getInstance().getContext().getSharedPreferences("q1Account", Context.MODE_PRIVATE);
    }

    /**
     * Reloads what is stored.
     */
    public void refresh() {
        SharedPreferences prefs = prefs();
        session = prefs.getString("session", "");
        userId = prefs.getString("userId", "0");
        accountName = prefs.getString("account", "");
        nickname = prefs.getString("nickname", "");
        openInfo = prefs.getString("openInfo", "");
        trialAccount = prefs.getBoolean("visitor", false);
        phoneBound = prefs.getBoolean("phoneBound", false);
        emailBound = prefs.getBoolean("emailBound", false);
        idCardStatus = prefs.getInt("idCard", 0);
        loginState = prefs.getInt("loginState", 0);
    }

    /**
     * Takes the account from a successful login answer and remembers the login.
     */
    public void saveLogin(JSONObject json) {
        // Server fields map to stored keys as follows. visitor and phone count as true only when
        // their value is 1. email counts as bound when any address is present. loginState 1 marks
        // the login as remembered. commit writes synchronously, so the refresh below reads the new
        // values.
        prefs().edit()
                .putString("session", json.optString("session"))
                .putString("userId", json.optString("userid", "0"))
                .putString("account", json.optString("account"))
                .putString("nickname", json.optString("nickname"))
                .putString("openInfo", json.optString("openinfo"))
                .putBoolean("visitor", json.optInt("visitor") == 1)
                .putBoolean("phoneBound", json.optInt("phone") == 1)
                .putBoolean("emailBound", json.optString("email").length() > 0)
                .putInt("idCard", json.optInt("idcard"))
                .putInt("loginState", 1)
                .commit();
        refresh();
    }

    /**
     * ("", 0) forgets the remembered login.
     */
    public void saveLoginState(String session, int state) {
        // Only the session and the state change; every other stored field stays.
        prefs().edit().putString("session", session).putInt("loginState", state).commit();
        refresh();
    }

    boolean isLoginRemembered() {
        // Needs both a state of 1 and a non-empty session, so after saveLoginState("", 0) both
        // tests fail and no auto login is offered.
        return loginState == 1 && session.length() > 0;
    }

    public void saveAccount(String account, String password, boolean rememberPassword) {
        AccountHistory history = new AccountHistory();
        history.setAccount(account);
        // Without rememberPassword an empty password is saved, so the history entry keeps only the
        // account name.
        history.setPassword(rememberPassword ? password : "");
        AccountHistoryDao.getInstance().save(history);
    }

    public void updatePassword(String account, String password, boolean rememberPassword) {
        saveAccount(account, password, rememberPassword);
    }

    public String getSession() {
        return session;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenInfo() {
        return openInfo;
    }

    public boolean isTrialAccount() {
        return trialAccount;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public boolean isEmailBound() {
        return emailBound;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    /**
     * The id-card state: 0 until the account passed real-name authentication.
     */
    public int getAccountState() {
        return idCardStatus;
    }

    public void setPhoneBound(boolean bound) {
        // Persists first, then updates the field, so no refresh is needed.
        prefs().edit().putBoolean("phoneBound", bound).commit();
        phoneBound = bound;
    }

    public void setEmailBound(boolean bound) {
        prefs().edit().putBoolean("emailBound", bound).commit();
        emailBound = bound;
    }

    public void setPhoneCodeRequired(boolean required) {
        // Stored only; no field mirrors it and refresh does not read it back.
        prefs().edit().putBoolean("phoneCodeRequired", required).commit();
    }

    public void setIdCardStatus(int status) {
        prefs().edit().putInt("idCard", status).commit();
        idCardStatus = status;
    }

}
