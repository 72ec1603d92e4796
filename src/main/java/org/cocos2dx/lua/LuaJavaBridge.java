/*
 * Static bridge between the game's Lua scripts and the Android side. Lua sends a JSON string to
 * callPlatformFunc, which reads its "func" key and, on the UI thread, hands the request to
 * PlatformSDK, AppActivity or the DJ_GameProxy payment and role-reporting SDK. In the other
 * direction, setPlatfromListener stores a Lua function handle once the SDK reports it is
 * initialised, and pushPlatformFunc delivers strings to that handle on the GL thread. The
 * remaining methods forward to MyUtil and return a neutral default when no activity context is
 * available.
 */
package org.cocos2dx.lua;

import android.util.DisplayMetrics;
import android.util.Log;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.hnqsg.lszg.vivo.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {
    private static String TAG = "Legend";

    /**
     * Evaluated once, when the class is first used; if AppActivity has no context at that moment,
     * this stays null and every guarded method below returns its default from then on.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();

    /**
     * Lua function handle that receives pushed messages; 0 means none is set yet, and
     * pushPlatformFunc drops anything sent while it is 0.
     */
    private static int platformListener = 0;
    /**
     * Holds the most recent handle passed to setPlatfromListener, even when platformListener still
     * keeps an earlier one.
     */
    private static int platformListener_cache = 0;

    /**
     * Role and server fields are overwritten together by each successful submitExtendData request
     * and start out empty.
     */
    private static String mRoleId = "";
    private static String mRoleName = "";
    private static String mServerId = "";
    private static String mServerName = "";
    private static String mRoleLevel = "";
    private static String mRoleVIP = "";

    private static String mSubtype = "";
    private static String mRoleGender = "";
    private static String mRoleJob = "";
    private static String mgamebalance = "";
    private static String mpartyName = "";
    private static String mroleCreateTime = "";

    /**
     * Parses the request on the calling thread, so malformed JSON or a missing "func" key throws
     * JSONException, which the outer catch logs, and no work is posted; for example
     * {"func":"alert","msg":"hi","time":3} shows an alert for 3.
     */
    public static void callPlatformFunc(String event) {
        if(mContext==null) return;

        try {
            // Declared final so the Runnable below can read the parsed object after this method
            // has returned.
            final JSONObject jsonObject = new JSONObject(event);
            final String func = jsonObject.getString("func");

            // The branch runs later on the UI thread and the caller does not wait for it; any
            // exception thrown inside is caught and logged at the end of run.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Log.e(TAG,"---callPlatformFunc is:--->"+func);

                        if (func.equals("login")) {
                            // Account and token come from the activity, not from the JSON request.
                            PlatformSDK.onLogin(AppActivity.instance.getAccountid(), AppActivity.instance.getTokenid());
                        } else if (func.equals("testlogin")) {
                            // optString yields an empty string when "account" is absent.
                            String account = jsonObject.optString("account");
                            PlatformSDK.testLogin(mContext, account);
                        } else if (func.equals("relogin")) {
                            AppActivity.instance.doSdkLogout();

                        } else if (func.equals("showExit")) {
                            PlatformSDK.showExit(mContext, true);
                        } else if (func.equals("pay")) {
                            // optInt gives 0 for a missing or non-numeric price, which makes both
                            // the amount and the product id 0.
                            String goodsName = jsonObject.optString("goodsname");
                            int goodsPrice = jsonObject.optInt("goodsprice");
                            int goodsNumber = jsonObject.optInt("goodsnumber");
                            String zoneName = jsonObject.optString("zoneName");
                            String roleName = jsonObject.optString("roleName");
                            String roleVip = jsonObject.optString("roleVip");
                            // The product id is the price as text: goodsprice 30 gives productId
                            // "30" and an amount of 3000.
                            String productId = String.valueOf(goodsPrice);
                            String extendInfo = jsonObject.optString("extendinfo");
                            // The order id becomes "game" followed by this millisecond count, so
                            // two payments started in the same millisecond share an id.
                            long longTime = System.currentTimeMillis();

                            DJ_PayParams params = new DJ_PayParams();
                            params.setAmount(goodsPrice*100);//道具实际价格*100
                            params.setProductId(productId);
                            params.setProductName(goodsName);//道具名称
                            params.setBody(goodsName);//道具描述
                            params.setCallBackUrl("");
                            params.setAppOrderId("game" + longTime);//CP 系统订单号
                            params.setAppExtInfo(extendInfo);

                            // Payment is started with AppActivity.instance rather than mContext.
                            DJ_GameProxy.getInstance().startPay(AppActivity.instance, params,
                                    new DJ_PayCallBack() {
                                        @Override
                                        public void onPayCallback(int state, String msg) {
                                            /**
                                             * 支付结果回调，目前不做处理
                                             */
                                        }
                                    });

                        } else if (func.equals("submitExtendData")) {
                            //角色数据上报
                            try {
                                // Each of these ten getString calls throws if its key is missing;
                                // the catch below then skips the report and leaves the stored role
                                // fields unchanged, because they are assigned only after every
                                // read has succeeded.
                                String subType = jsonObject.getString("subType");
                                String roleId = jsonObject.getString("roleId");
                                String roleName = jsonObject.getString("roleName");
                                String roleLevel = jsonObject.getString("roleLevel");
                                String zoneId = jsonObject.getString("zoneId");
                                String zoneName = jsonObject.getString("zoneName");
                                String roleGender = jsonObject.getString("roleGender");
                                String roleJob = jsonObject.getString("roleJob");
                                String roleVip = jsonObject.getString("roleVip");
                                String createTime = jsonObject.getString("createTime");
                                String partyName = "";
                                String gamebalance = "";
                                // The optional keys keep an empty string when absent.
                                if(jsonObject.has("partyName"))//若包含仙盟名字则有此字段
                                {
                                    partyName = jsonObject.getString("partyName");
                                }
                                if(jsonObject.has("gamebalance"))
                                {
                                    gamebalance = jsonObject.getString("gamebalance");
                                }

                                mSubtype = subType;
                                mRoleId = roleId;
                                mRoleName = roleName;
                                mRoleLevel = roleLevel;
                                mServerId = zoneId;
                                mServerName = zoneName;
                                mRoleGender = roleGender;
                                mRoleJob = roleJob;
                                mRoleVIP = roleVip;
                                mgamebalance = gamebalance;
                                mpartyName = partyName;
                                mroleCreateTime = createTime;
                                // A new map is built for each report from the just-updated static
                                // fields; PartyId is always sent empty.
                                Map<String, String> roleMap = new HashMap<String, String>();
                                roleMap.put("RoleId",mRoleId);
                                roleMap.put("RoleName",mRoleName);
                                roleMap.put("RoleLevel",mRoleLevel);
                                roleMap.put("ZoneId",mServerId);
                                roleMap.put("ZoneName",mServerName);
                                roleMap.put("Balance",mgamebalance);
                                roleMap.put("Vip",mRoleVIP);
                                roleMap.put("PartyId","");
                                roleMap.put("PartyName",mpartyName);
                                roleMap.put("Vip",mRoleVIP);
                                roleMap.put("CreateTime",mroleCreateTime);//创建角色的时间戳
                                // subType is mapped to TypeId as "2" to "1", "3" to "0", "4" and
                                // "5" to "2", and "6" to "3"; for example subType "5" sends TypeId
                                // "2", and any other subType sends no TypeId at all.
                                if(subType.equals("2")){
                                    roleMap.put("TypeId","1");
                                }else if (subType.equals("3")){
                                    roleMap.put("TypeId","0");
                                }else if (subType.equals("4")){
                                    roleMap.put("TypeId","2");
                                }else if (subType.equals("5")){
                                    roleMap.put("TypeId","2");
                                }else if (subType.equals("6")){
                                    roleMap.put("TypeId","3");
                                }
                                DJ_GameProxy.getInstance().setRoleData(AppActivity.instance, roleMap);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (func.equals("alert")) {
                            // getString and getInt throw when "msg" or "time" is missing, and the
                            // outer catch in run then logs it without showing anything.
                            String msg = jsonObject.getString("msg");
                            int time = jsonObject.getInt("time");
                            PlatformSDK.showAlert(mContext, msg, time);
                        } else if (func.equals("showToolBar")) {
                            PlatformSDK.switchToolBar(mContext, true);
                        } else if (func.equals("hideToolBar")) {
                            PlatformSDK.switchToolBar(mContext, false);
                        } else if (func.equals("doSdkLoginInit")) {
                            // The flag is set before the call, so it is already true while
                            // doSdkLoginInit runs.
                            AppActivity.instance.mGameInitSuccess = true;
                            AppActivity.instance.doSdkLoginInit();
                        } else if (func.equals("initSdk")) {
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }



	/**
	 * Returns at once after recording the handle; a background thread applies it once AppActivity
	 * reports that the SDK is initialised.
	 */
	public static void setPlatfromListener(int listener) {
        Log.d(TAG, "----setPlatfromListener----");

        platformListener_cache = listener;
        //避免初始化回调流程卡住了GlThread线程 新建一个线程来回调初始化。
        class InitWaitThread extends Thread
        {
            @Override
            public void run()
            {
                try
                {
                    // Polls once per second with no timeout, so the thread keeps waiting for as
                    // long as mSdkInitSuccess stays false.
                    while (AppActivity.instance.mSdkInitSuccess == false)
                        Thread.sleep(1000);

                    // A handle that is already set is never replaced, so calls after the first one
                    // normally have no effect on delivery.
                    if (platformListener == 0)
                        platformListener = listener;
                    // Runs only after the handle is stored, so anything it pushes through
                    // pushPlatformFunc finds a listener.
                    PlatformSDK.initToLua(AppActivity.instance);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Each call starts its own waiting thread.
        new InitWaitThread().start(); //开始执行此线程
	}

    /**
     * Lua callbacks are invoked on the GL thread; the listener is checked when the Runnable runs
     * rather than when it is posted, and messages sent while it is still 0 are dropped, not
     * queued.
     */
    public static void pushPlatformFunc(final String dict) {
        Log.d(TAG, "--pushPlatformFunc--" + dict);
        if(mContext==null) return;

        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (platformListener != 0)
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
            }
        });
    }

    public static void openURL(String query) {
        if(mContext==null) return;
        MyUtil.openURL(mContext, query);
    }

    public static void showToast(String msg, int time) {
        if(mContext==null) return;
        MyUtil.showToast(mContext, msg, time);
    }

    /**
     * The key must not be null; for keys other than those listed below, and when there is no
     * context, the result is "".
     */
    public static String getConfigString(String key) {
        if(mContext==null) return "";
        if (key.equals("system_code")) {
            return MyUtil.getUUID(mContext);
        } else if (key.equals("system_name")) {
            return MyUtil.getSystemName();
        } else if (key.equals("platform_name"))
            return mContext.getString(R.string.platform_name);
        else if (key.equals("platform_tag"))
            return mContext.getString(R.string.platform_tag);
        else if (key.equals("platform_id"))
            return mContext.getString(R.string.platform_id);
        else if (key.equals("app_sku"))
            return mContext.getString(R.string.app_sku);
        else if (key.equals("version"))
            return mContext.getString(R.string.game_version);
        else if (key.equals("version_code"))
            return mContext.getString(R.string.game_version_code);
        else if (key.equals("assets_code")) {
        } else if (key.equals("device_size")) {
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // For example, a 1080 by 2340 display yields "1080|2340".
            return displayMetrics.widthPixels + "|" + displayMetrics.heightPixels;
        }
        return "";
    }

    /**
     * Returns 1 when a network is available and 0 otherwise, including when there is no context.
     */
    public static int getNetState() {
        if(mContext==null) return 0;
        return MyUtil.getNetState(mContext);
    }

    public static void showActivityIndicator(String str) {
        if(mContext==null) return;
        MyUtil.showActivityIndicator(mContext, str);
    }

	public static void hideActivityIndicator() {
        if(mContext==null) return;
        MyUtil.hideActivityIndicator(mContext);
    }

    public static String getVersion() {
        if(mContext==null) return "";
        return MyUtil.getVersion(mContext);
    }

    public static int getVersionCode() {
        if(mContext==null) return 0;
        return MyUtil.getVersionCode(mContext);
    }

    /**
     * MyUtil.restartApp calls System.exit, so this call does not return normally.
     */
    public static void restartApp() {
        if(mContext==null) return;
        MyUtil.restartApp(mContext);
    }

    /**
     * MyUtil.installApk ends the process after launching the installer.
     */
    public static void installApk(String path) {
        if(mContext==null) return;
        MyUtil.installApk(mContext, path);
    }

    /**
     * These two need no context check because they read only the global external storage state.
     */
    public static boolean existSDCard() {
        return MyUtil.existSDCard();
    }

    public static String getSDCardPath() {
        return MyUtil.getSDCardPath();
    }
}
