/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here). Init succeeds;
 * login answers the account that a caller set with setAccount, and fails when none is set; pay
 * keeps the order and answers unpaid; setRoleData keeps the map; exit
 * leaves the confirm dialog to the game unless a test's own call set channelExit.
 */
package com.dj.tools.manager;

import android.app.Activity;

import java.util.Map;

public class DJ_GameProxy {
    public static final int PAY_UNPAID = -1;
    private static final DJ_GameProxy sInstance = new DJ_GameProxy();

    private String mAccountId;
    private String mToken;
    public boolean channelExit = false;
    public DJ_PayParams lastPayParams;
    public Map<String, String> lastRoleData;

    public static DJ_GameProxy getInstance() {
        return sInstance;
    }

    public void setAccount(String accountId, String token) {
        mAccountId = accountId;
        mToken = token;
    }

    public void init(Activity activity, DJ_InitCallBack callBack) {
        callBack.onInitCallback(0, "init success");
    }

    public void login(Activity activity, DJ_LoginCallBack callBack) {
        if (mAccountId == null) {
            callBack.onLoginCallback(-1, null, null);
        } else {
            callBack.onLoginCallback(0, mAccountId, mToken);
        }
    }

    public void logout(Activity activity, DJ_LogoutCallBack callBack) {
        callBack.onLogoutCallback();
    }

    public void startPay(Activity activity, DJ_PayParams params, DJ_PayCallBack callBack) {
        lastPayParams = params;
        callBack.onPayCallback(PAY_UNPAID, "unpaid");
    }

    public void setRoleData(Activity activity, Map<String, String> roleData) {
        lastRoleData = roleData;
    }

    public void exit(Activity activity, DJ_ExitCallback callBack) {
        if (channelExit) {
            callBack.onChannelExit();
        } else {
            callBack.onGameExit();
        }
    }
}
