package com.q1.sdk.callback;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AppConfig;

public class Q1UserInfo {
    /**
     * The user session
     */
    private String session;

    /**
     * The user no.
     */
    private int userId;

    /**
     * The Pid
     */
    private int pid;

    private String openInfo;
    private int loginType;

    /**
     * Create a user info instance.
     *
     * @param session user session
     * @param userId  user no
     * @param pid     Pid
     */
    public static Q1UserInfo create(String session, int userId, int pid) {
        return new Q1UserInfo(session, userId, pid);
    }

    /**
     * Create a user info instance from saved before
     */
    public static Q1UserInfo createFromExisting() {

        AccountManager manager = AccountManager.getInstance();
        return create(manager.getSession(), Integer.parseInt(manager.getUserId()), AppConfig.getPid());
    }

    private Q1UserInfo(String session, int userId, int pid) {
        super();
        this.session = session;
        this.userId = userId;
        this.pid = pid;
    }

    public Q1UserInfo(String session, String openInfo, int userId, int pid) {
        super();
        this.session = session;
        this.openInfo = openInfo;
        this.userId = userId;
        this.pid = pid;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getOpenInfo() {
        return openInfo;
    }

    /**
     * Getter for pid
     */
    public int getPid() {
        return pid;
    }

    /**
     * Getter for session
     */
    public String getSession() {
        return session;
    }

    /**
     * Getter for userId
     */
    public int getUserId() {
        return userId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOpenInfo(String openInfo) {
        this.openInfo = openInfo;
    }
}
