/*
 * Connects the Android platform layer to the Lua game scripts by building pipe-delimited strings
 * and passing them to LuaJavaBridge.pushPlatformFunc. The first field of each string names the
 * Lua-side event, such as onInit, onChangeAccount or onLoginZk. initToLua gathers app resources,
 * device data and the channel id, then calls initSDK. onLogin and testLogin build the same JSON
 * login record but differ in the token and in the suffix added to the login URL. showExit sends
 * exit through the channel proxy and guards its own confirmation dialog with the static mShowExit
 * flag, and all state is static and shared across calls.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_Utils;
import com.hnqsg.lszg.vivo.R;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {
	private static String TAG = "Legend";
	/**
	 * loginSDK sets this to true, and nothing shown here resets it.
	 */
	public static Boolean isInit = false;

	private static boolean mShowExit = false; // 退出窗口；

	private static String mZoneId;
	private static String mRoleId;
	private static String mZoneName;
	private static String mRoleName;
	private static String mRoleLevel;

	public static void payForVcoin(Activity activity, String productId,
			int amount, int rmb) { // 直接购买平台内的道具

	}

	public static void submitExtendData(Object jsonObject, boolean isEnterGame) {

	} // 提交角色数据

	public static void initToLua(Activity activity) {
		String mAppsku = activity.getString(R.string.app_sku);
		String mPlatformName = activity.getString(R.string.platform_name);
		String mPlatformId = activity.getString(R.string.platform_id);
		// A resource value of 9999 means the real id is in the manifest meta-data under
		// platform_id. A non-numeric resource makes parseInt throw NumberFormatException here, and
		// if the package lookup fails the id stays "9999".
		if (Integer.parseInt(mPlatformId) == 9999) { // 从manifest的meta-data读取
			try {
				mPlatformId = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("platform_id");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Fields come in a fixed order that the Lua side splits on "|": event, platform name, id,
		// sku, OS release, manufacturer, device UUID, model and login URL, then blank fields, with
		// the channel id last, e.g. "onInit|name|id|sku|...|url| | | ||channel".
		String luastr = "onInit|" + mPlatformName + "|" + mPlatformId
				+ "|"
				+ mAppsku
				+ "|"
				+ Build.VERSION.RELEASE+"|"
				+ Build.MANUFACTURER+"|"
				+ MyUtil.getUUID(AppActivity.instance)+"|"
				+ Build.MODEL+"|"
				+ activity.getString(R.string.userlogin_url) + "|"
				+" | | ||"+ DJ_Utils.getChannelId(activity);
		LuaJavaBridge.pushPlatformFunc(luastr);
		// initSDK runs only after the init message is pushed, so Lua receives onInit first.
		initSDK(activity);
	}
	
	public static void initSDK(Activity activity){
		
	}

	public static void loginSDK(Activity activity) {
		isInit.booleanValue();
		isInit = true;
	}

	// 切换账号
	public static void reloginSDK(Activity activity) {
		// This only tells Lua the account is changing and makes no channel call.
		LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
	}

	public static void switchToolBar(Activity activity, boolean showStatus) {

		
	}

	// 登录成功
	public static void onLogin(String username, String token) {
		// Resources and the error dialog both come from the global AppActivity instance, so it
		// must be set before a login callback arrives.
		AppActivity instance = AppActivity.instance;
		try {
			JSONObject loginInfo = new JSONObject();
			loginInfo.put("deviceOs", Build.VERSION.RELEASE);
			loginInfo.put("deviceVender", Build.MANUFACTURER);
			loginInfo.put("deviceId", MyUtil.getUUID(instance));
			loginInfo.put("deviceType", Build.MODEL);
			loginInfo.put("token", token);
			loginInfo.put("accountId", username);

			// serverVersion and anncVersion are read from stored key-values and default to "0"
			// when missing.
			loginInfo.put("sku", instance.getString(R.string.app_sku));
			loginInfo.put(
					"serverVersion",
					MyUtil.getStringForKey(instance, "serverVersion",
							"0"));
			loginInfo.put("anncVersion",
					MyUtil.getStringForKey(instance, "anncVersion", "0"));
			loginInfo.put("dist", instance.getString(R.string.platform_id));
			loginInfo.put("versionCode",
					instance.getString(R.string.game_version_code));
			loginInfo.put("version",
					instance.getString(R.string.game_version));

			loginInfo.put("centerurl",
					instance.getString(R.string.userlogin_url));
			Log.d(TAG, instance.getString(R.string.userlogin_url));

			// The message has three fields: the event, the JSON payload, and the login URL with
			// "playerAuth" appended directly, with no separator.
			String luastr = "onLoginZk|" + loginInfo.toString() + "|"
					+ instance.getString(R.string.userlogin_url)
					+ "playerAuth";
			LuaJavaBridge.pushPlatformFunc(luastr);
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(instance);
			alert.setTitle("提示");
			alert.setMessage("获取登录数据3!!!");
			alert.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setCancelable(true);
			alert.show();
			e.printStackTrace();
		}

	}

	// 显示提示信息
	public static void showAlert(Activity activity, String message,
			int milisec) {
		MyUtil.showToast(activity, message, milisec);
	}

	// 测试登陆
	public static void testLogin(Activity activity, String username) {
		try {
			JSONObject loginInfo = new JSONObject();
			loginInfo.put("deviceOs", Build.VERSION.RELEASE);
			loginInfo.put("deviceVender", Build.MANUFACTURER);
			loginInfo.put("deviceId", MyUtil.getUUID(activity));
			loginInfo.put("deviceType", Build.MODEL);
			// Unlike onLogin, the username is also used as the token, and "playerAuthTest" is
			// appended to the URL.
			loginInfo.put("token", username);
			loginInfo.put("accountId", username);
			loginInfo.put("sku", activity.getString(R.string.app_sku));
			loginInfo.put("serverVersion", MyUtil.getStringForKey(activity,
					"serverVersion", "0"));
			loginInfo.put("anncVersion",
					MyUtil.getStringForKey(activity, "anncVersion", "0"));
			loginInfo.put("dist", activity.getString(R.string.platform_id));
			loginInfo.put("versionCode",
					activity.getString(R.string.game_version_code));
			loginInfo.put("version",
					activity.getString(R.string.game_version));

			loginInfo.put("centerurl",
					activity.getString(R.string.userlogin_url));

			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			Log.d(TAG, activity.getString(R.string.userlogin_url)
					+ loginInfo.toString());

			String luastr = "onLoginZk|" + loginInfo.toString() + "|"
					+ activity.getString(R.string.userlogin_url)
					+ "playerAuthTest";

			LuaJavaBridge.pushPlatformFunc(luastr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 退出游戏
	public static void showExit(final Activity sActivity,boolean exitOrChange) {
		// mShowExit is true while the game's exit dialog is up, so a second call stacks no dialog.
		if (mShowExit) {
			return;
		}
		// The channel proxy decides who confirms the exit: onGameExit asks the game to show its
		// own dialog, while onChannelExit means the channel has already confirmed.
		DJ_GameProxy.getInstance().exit(AppActivity.instance, new DJ_ExitCallback() {
			/**
			 * 由游戏自身弹出退出确认框。
			 */
			@Override
			public void onGameExit() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
				builder.setTitle("退出游戏");
				builder.setMessage("确认现在退出游戏吗？");
				builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						/** 强制清除游戏进程 */
						mShowExit = false;
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				// Fires on back press, an outside tap (the dialog is cancelable) or the
				// keep-playing button, so the guard is released whenever the dialog closes without
				// exiting.
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						mShowExit = false;
					}
				});
				builder.setCancelable(true);
				// The flag is set just before the dialog is shown, so a repeat call made while it
				// is open returns early.
				mShowExit = true;
				builder.show();
			}

			/**
			 * 渠道已处理退出确认，直接结束游戏。
			 */
			@Override
			public void onChannelExit() {
				// Ends the activity and then the whole process, with no dialog from the game.
				AppActivity.instance.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
}
