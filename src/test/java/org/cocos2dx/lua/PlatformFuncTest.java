/*
 * Exercises the JSON calls Lua makes through callPlatformFunc and the init handshake of
 * setPlatfromListener, with DJ_GameProxy's singleton as the channel SDK. Strings handed to Lua
 * queue up in order on Cocos2dxLuaJavaBridge.handed and are read back with lua(). What reached the
 * SDK is read from the singleton's lastPayParams and lastRoleData fields. Its channelExit and
 * account settings steer exit and login.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_PayParams;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The Lua platform calls: setPlatfromListener and callPlatformFunc. */
public class PlatformFuncTest extends Launched {
    /**
     * The same singleton AppActivity calls, so fields set here persist across tests and are reset
     * where a test depends on them.
     */
    private final DJ_GameProxy sdk = DJ_GameProxy.getInstance();

    /** Nothing was handed to Lua before a marker pushed now. */
    private static void assertNothingHanded() throws InterruptedException {
        // handed is a FIFO queue, so anything handed earlier would come out of lua() instead of
        // the marker.
        LuaJavaBridge.pushPlatformFunc("marker");
        assertEquals("marker", lua());
    }

    @Test
    public void initHandshakeWaitsForSdkInitAndKeepsTheFirstListener() throws Exception {
        // Holds init back, so the listener's thread, which polls this flag, has to wait.
        activity.mSdkInitSuccess = false;
        LuaJavaBridge.setPlatfromListener(5);
        LuaJavaBridge.pushPlatformFunc("before the listener");
        // The GL executor runs tasks in order on one thread, so once this task has run, any
        // GL-thread work queued before it has finished.
        CountDownLatch pushed = new CountDownLatch(1);
        activity.runOnGLThread(pushed::countDown);
        pushed.await();
        activity.mSdkInitSuccess = true;
        // onInit is handed only after the flag turns true, and it comes first: the earlier push
        // did not reach Lua ahead of it.
        assertEquals("onInit|vivo|1017|lszg_vivo|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER
                + "|" + MyUtil.getUUID(activity) + "|" + Build.MODEL
                + "|http://localhost:8080/| | | ||10086", lua());
        assertEquals(5, Cocos2dxLuaJavaBridge.lastFunctionId);
        // A second registration is answered with onInit again but still through function 5, so the
        // first listener is kept.
        assertTrue(register(6).startsWith("onInit|"));
        assertEquals(5, Cocos2dxLuaJavaBridge.lastFunctionId);
    }

    @Test
    public void sdkLoginHandsLuaTheAccountAndLoginRepeatsIt() throws Exception {
        register(1);
        sdk.setAccount(null, null);
        LuaJavaBridge.callPlatformFunc("{\"func\":\"doSdkLoginInit\"}");
        // mGameInitSuccess is set even though login failed, and nothing reaches Lua.
        assertTrue(activity.mGameInitSuccess);
        assertNothingHanded();

        // Stored so the login JSON carries it as serverVersion; anncVersion is unset and falls
        // back to "0".
        MyUtil.setStringForKey(activity, "serverVersion", "12");
        sdk.setAccount("player1", "tok1");
        LuaJavaBridge.callPlatformFunc("{\"func\":\"doSdkLoginInit\"}");
        String login = lua();
        String[] parts = login.split("\\|");
        assertEquals(3, parts.length);
        assertEquals("onLoginZk", parts[0]);
        assertEquals("http://localhost:8080/playerAuth", parts[2]);
        JSONObject info = new JSONObject(parts[1]);
        assertEquals("player1", info.getString("accountId"));
        assertEquals("tok1", info.getString("token"));
        assertEquals(MyUtil.getUUID(activity), info.getString("deviceId"));
        assertEquals("12", info.getString("serverVersion"));
        assertEquals("0", info.getString("anncVersion"));
        assertEquals("lszg_vivo|9999|1.0.0|1|http://localhost:8080/", info.getString("sku") + "|"
                + info.getString("dist") + "|" + info.getString("version") + "|"
                + info.getString("versionCode") + "|" + info.getString("centerurl"));

        // login repeats the exact line from the last SDK login.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
        assertEquals(login, lua());
    }

    @Test
    public void testLoginUsesTheAccountAsToken() throws Exception {
        register(1);
        // The given account serves as both account id and token, and the auth URL ends in
        // playerAuthTest.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"tester\"}");
        String[] parts = lua().split("\\|");
        assertEquals("http://localhost:8080/playerAuthTest", parts[2]);
        JSONObject info = new JSONObject(parts[1]);
        assertEquals("tester", info.getString("accountId"));
        assertEquals("tester", info.getString("token"));
    }

    @Test
    public void reloginChangesAccount() throws Exception {
        register(1);
        LuaJavaBridge.callPlatformFunc("{\"func\":\"relogin\"}");
        assertEquals("onChangeAccount|true", lua());
    }

    @Test
    public void showExitShowsOneConfirmDialogAndChannelExitFinishes() {
        LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The clicks below show the positive button keeps the game running and the negative one
        // exits.
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        assertEquals("确认现在退出游戏吗？", shadowOf(dialog).getMessage());
        assertEquals("再玩一会", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("确认退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        // A second showExit while the dialog is up shows no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // channelExit makes the SDK's exit call onChannelExit: no dialog is shown and the activity
        // finishes. It is reset in finally because the singleton outlives this test.
        sdk.channelExit = true;
        try {
            LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        } finally {
            sdk.channelExit = false;
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payHandsTheSdkThePriceInCents() throws Exception {
        register(1);
        // goodsprice 6 becomes an amount of 600, the price times 100, and productId "6"; goodsname
        // fills both name and body.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"goodsname\":\"60 gems\",\"goodsprice\":6,"
                + "\"goodsnumber\":1,\"extendinfo\":\"ext-1\"}");
        DJ_PayParams params = sdk.lastPayParams;
        assertEquals(600, params.amount);
        assertEquals("6", params.productId);
        assertEquals("60 gems", params.productName);
        assertEquals("60 gems", params.body);
        assertEquals("ext-1", params.appExtInfo);
        assertTrue(params.appOrderId.matches("game\\d{13}"));
        // The SDK answers unpaid, and that result is not handed to Lua.
        assertNothingHanded();
    }

    @Test
    public void roleReportMapsSubTypeAndNeedsEveryRequiredField() {
        String role = "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"30\",\"zoneId\":\"z9\","
                + "\"zoneName\":\"Zone 9\",\"roleGender\":\"1\",\"roleJob\":\"2\",\"roleVip\":\"5\","
                + "\"createTime\":\"1700000000\"}";
        // Cleared because the singleton keeps the last test's map; a report without subType must
        // leave it unset.
        sdk.lastRoleData = null;
        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendData\"," + role);
        assertNull(sdk.lastRoleData);

        // Pairs of subType and expected TypeId: 2 gives 1, 3 gives 0, 4 and 5 give 2, 6 gives 3,
        // and 1 gives no TypeId.
        String[][] typeIds = {{"2", "1"}, {"3", "0"}, {"4", "2"}, {"5", "2"}, {"6", "3"}, {"1", null}};
        for (String[] typeId : typeIds) {
            LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendData\",\"subType\":\"" + typeId[0]
                    + "\",\"partyName\":\"Guild\"," + role);
            assertEquals(typeId[1], sdk.lastRoleData.get("TypeId"));
        }
        Map<String, String> map = sdk.lastRoleData;
        // After subType 1 the map holds ten keys, none of them TypeId; roleGender and roleJob are
        // not passed on, and Balance and PartyId are empty.
        assertEquals(10, map.size());
        assertEquals("r1|Hero|30|z9|Zone 9||5||Guild|1700000000", map.get("RoleId") + "|"
                + map.get("RoleName") + "|" + map.get("RoleLevel") + "|" + map.get("ZoneId") + "|"
                + map.get("ZoneName") + "|" + map.get("Balance") + "|" + map.get("Vip") + "|"
                + map.get("PartyId") + "|" + map.get("PartyName") + "|" + map.get("CreateTime"));
    }

    @Test
    public void alertShowsAShortOrLongToastAndNeedsTime() {
        // time 2 gives a short toast and time 3 a long one.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"short\",\"time\":2}");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"long\",\"time\":3}");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        // Without time no toast is shown, so the count stays at 2.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"no time\"}");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void badInputDispatchesNothing() throws Exception {
        register(1);
        // Neither unparseable text nor JSON without func dispatches anything to Lua.
        LuaJavaBridge.callPlatformFunc("not json");
        LuaJavaBridge.callPlatformFunc("{\"account\":\"tester\"}");
        assertNothingHanded();
    }
}
