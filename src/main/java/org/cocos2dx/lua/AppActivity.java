/*
 * Starts the engine activity, initialises the channel SDK through DJ_GameProxy and logs in or out
 * through it on request. The init result lands in mSdkInitSuccess. A successful login keeps the
 * account id and token for getAccountid and getTokenid and passes them on to PlatformSDK.onLogin.
 * A logout hands control to PlatformSDK.reloginSDK.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_InitCallBack;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_LogoutCallBack;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start: the engine's activity, which initialises the channel SDK and keeps the logged-in
 * account for LuaJavaBridge.
 */
public class AppActivity extends Cocos2dxActivity {
	public static AppActivity instance;

	// Polled from setPlatfromListener's thread.
	public volatile boolean mSdkInitSuccess = false;
	public boolean mGameInitSuccess = false;

	private String mAccountId;
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after the engine's onCreate, so static callers can reach this activity before
		// SDK init answers.
		instance = this;
		MyUtil.hideSystemUi(this);
		DJ_GameProxy.getInstance().init(this, new DJ_InitCallBack() {
			@Override
			public void onInitCallback(int state, String msg) {
				mSdkInitSuccess = (state == 0);
			}
		});
	}

	public void doSdkLoginInit() {
		DJ_GameProxy.getInstance().login(this, new DJ_LoginCallBack() {
			@Override
			public void onLoginCallback(int state, String accountId, String token) {
				// A non-zero state keeps any earlier account and tells PlatformSDK nothing.
				if (state != 0) {
					return;
				}
				mAccountId = accountId;
				mToken = token;
				PlatformSDK.onLogin(accountId, token);
			}
		});
	}

	public void doSdkLogout() {
		DJ_GameProxy.getInstance().logout(this, new DJ_LogoutCallBack() {
			@Override
			public void onLogoutCallback() {
				PlatformSDK.reloginSDK(AppActivity.this);
			}
		});
	}

	public String getAccountid() {
		return mAccountId;
	}

	public String getTokenid() {
		return mToken;
	}
}
