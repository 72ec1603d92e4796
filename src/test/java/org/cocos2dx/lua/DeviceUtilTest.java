/*
 * Drives LuaJavaBridge's device calls and MyUtil's helpers against the activity that Launched
 * starts. Effects are read back through Robolectric shadows: dialogs, toasts, started intents, the
 * killed-process flag, audio focus and the window's system UI flags. Each test first sets any
 * shadow state it depends on, such as the active network, external storage state or phone type.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Permission;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** LuaJavaBridge's device calls and MyUtil's helpers. */
public class DeviceUtilTest extends Launched {
    @Test
    public void configStringsComeFromDeviceAndResources() {
        // system_code is MyUtil's device UUID, and system_name is the model with every space
        // removed, so a model "Pixel 7" would give "Pixel7".
        assertEquals(MyUtil.getUUID(activity), LuaJavaBridge.getConfigString("system_code"));
        assertEquals(Build.MODEL.replace(" ", ""), LuaJavaBridge.getConfigString("system_name"));
        String[][] values = {{"platform_name", "vivo"}, {"platform_tag", "vivo"}, {"platform_id", "9999"},
                {"app_sku", "lszg_vivo"}, {"version", "1.0.0"}, {"version_code", "1"},
                {"assets_code", ""}, {"unknown", ""}};
        // Keys with fixed answers; an unknown key answers the empty string rather than null.
        for (String[] value : values) {
            assertEquals(value[1], LuaJavaBridge.getConfigString(value[0]));
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // device_size joins the display width and height in pixels with a bar, e.g. 1080|1920.
        assertEquals(metrics.widthPixels + "|" + metrics.heightPixels,
                LuaJavaBridge.getConfigString("device_size"));
    }

    @Test
    public void netStateFollowsTheActiveNetwork() {
        // 1 while a network is active; clearing the shadow's active network info makes the same
        // call answer 0.
        assertEquals(1, LuaJavaBridge.getNetState());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(0, LuaJavaBridge.getNetState());
    }

    @Test
    public void activityIndicatorShowsOneSpinnerUntilHidden() {
        LuaJavaBridge.showActivityIndicator("Loading");
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // A second show while the spinner is up reuses the same dialog and keeps its first
        // message, so calls do not stack spinners.
        LuaJavaBridge.showActivityIndicator("Again");
        assertSame(spinner, ShadowDialog.getLatestDialog());
        assertEquals("Loading", shadowOf(spinner).getMessage());
        LuaJavaBridge.hideActivityIndicator();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void versionsComeFromTheManifest() {
        assertEquals("1.0.0", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());
    }

    @Test
    public void openUrlStartsAViewIntentAndShowToastShowsTheMessage() {
        LuaJavaBridge.openURL("http://localhost:8080/notice");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/notice", view.getDataString());
        LuaJavaBridge.showToast("saved", 1);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartAppRelaunchesThenExits() {
        // A System.exit inside restartApp would end the test JVM, so this manager turns an exit
        // into a SecurityException that carries the status. checkPermission is left empty so that
        // installing and removing the manager, and all other checks, still pass.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            LuaJavaBridge.restartApp();
            fail("restartApp did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
        // Before it exits, restartApp has finished the activity and started AppActivity again by
        // class name.
        assertTrue(activity.isFinishing());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void installApkOpensAnExistingPackageAndExits() throws Exception {
        // A path with no file behind it starts nothing and leaves the process alive.
        LuaJavaBridge.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // Owner-only permissions to begin with, so a change to others-readable afterwards can only
        // come from installApk.
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
        LuaJavaBridge.installApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // installApk kills its own process after starting the package viewer.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The permission change can finish after installApk returns, so poll up to 50 times at 100
        // ms, five seconds in all, before the final assertion.
        for (int i = 0; i < 50 && !"rw----r--".equals(permissions(apk)); i++) {
            Thread.sleep(100);
        }
        assertEquals("rw----r--", permissions(apk));
    }

    /**
     * Renders a file's POSIX permissions as nine characters, e.g. rw----r-- for owner read/write
     * plus others read.
     */
    private static String permissions(File file) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    @Test
    public void sdCardFollowsExternalStorageState() {
        // MEDIA_MOUNTED makes both existSDCard and hasSdcard true and getSDCardPath the external
        // storage directory; MEDIA_REMOVED makes both false and the path empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(LuaJavaBridge.existSDCard() && MyUtil.hasSdcard());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(LuaJavaBridge.existSDCard() || MyUtil.hasSdcard());
        assertEquals("", LuaJavaBridge.getSDCardPath());
    }

    @Test
    public void hashesGiveAll32HexDigits() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MyUtil.MD5("abc"));
        File file = new File(activity.getFilesDir(), "level173");
        Files.write(file.toPath(), "level173".getBytes("UTF-8"));
        // This expected hash begins with two zero hex digits, so the check fails if leading zeros
        // are dropped from the 32-character result.
        assertEquals("0015fea0b749899e0ad3bf53c5d01b51", MyUtil.getFileMD5(file));
        // A directory cannot be hashed and gives null.
        assertNull(MyUtil.getFileMD5(activity.getFilesDir()));
        // A URL's new file name is the MD5 of the whole URL, and an empty URL gives an empty name.
        assertEquals(MyUtil.MD5("http://localhost:8080/a.zip"),
                MyUtil.getNewFileNameByUrl("http://localhost:8080/a.zip"));
        assertEquals("", MyUtil.getNewFileNameByUrl(""));
    }

    @Test
    public void deletingRemovesDirectoriesWithTheirContents() throws Exception {
        File dir = new File(activity.getFilesDir(), "patch");
        for (File root : new File[] {dir, new File(activity.getFilesDir(), "old")}) {
            new File(root, "sub").mkdirs();
            Files.write(new File(root, "sub/a.lua").toPath(), new byte[] {1});
        }
        // deleteFile removes the directory together with its nested sub/a.lua, and calling it
        // again on the now missing path still returns true.
        assertTrue(MyUtil.deleteFile(dir.getPath()));
        assertFalse(dir.exists());
        assertTrue(MyUtil.deleteFile(dir.getPath()));
        assertTrue(MyUtil.deleteDir(new File(activity.getFilesDir(), "old")));
        assertFalse(new File(activity.getFilesDir(), "old").exists());
    }

    @Test
    public void jsonHelpers() throws Exception {
        // mapToJson writes each entry as a JSON string member and an empty map as {}.
        assertEquals("{\"a\":\"1\"}", MyUtil.mapToJson(Collections.singletonMap("a", "1")));
        assertEquals("{}", MyUtil.mapToJson(Collections.emptyMap()));
        JSONArray array = new JSONArray("[{\"i\":0},{\"i\":1},{\"i\":2}]");
        // Removing index 1 from three elements leaves those at 0 and 2.
        assertEquals("[{\"i\":0},{\"i\":2}]", MyUtil.jsonArrayRemove(array, 1).toString());
        // The source array is not changed by the removal above, since index 3 still answers all
        // three elements; index 4 and -1 answer an empty array.
        assertEquals(3, MyUtil.jsonArrayRemove(array, 3).length());
        assertEquals(0, MyUtil.jsonArrayRemove(array, 4).length());
        assertEquals(0, MyUtil.jsonArrayRemove(array, -1).length());
    }

    @Test
    public void preferencesKeepValuesInLoginPrefsFile() {
        assertEquals(7, MyUtil.getIntegerForKey(activity, "level", 7));
        assertEquals("0", MyUtil.getStringForKey(activity, "anncVersion", "0"));
        MyUtil.setIntegerForKey(activity, "level", 12);
        MyUtil.setStringForKey(activity, "anncVersion", "3");
        assertEquals(12, MyUtil.getIntegerForKey(activity, "level", 7));
        // Read straight from SharedPreferences to pin the file name LoginPrefsFile that MyUtil
        // writes to.
        assertEquals("3", activity.getSharedPreferences("LoginPrefsFile", 0).getString("anncVersion", "0"));
    }

    @Test
    public void muteTakesAndAbandonsTransientFocus() {
        // Muting requests transient audio focus and reports true; unmuting abandons it and also
        // reports true; a null context reports false.
        assertTrue(MyUtil.muteAudioFocus(activity, true));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertTrue(MyUtil.muteAudioFocus(activity, false));
        assertFalse(MyUtil.muteAudioFocus(null, true));
    }

    @Test
    public void myAlertShowsItsTextsAndStaysUpOnClicks() {
        int[] clicks = new int[2];
        View decor = activity.getWindow().getDecorView();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone type, showMyAlert leaves the decor view's system UI flags as they were, 0
        // here.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        decor.setSystemUiVisibility(0);
        MyUtil.showMyAlert(activity, "Update", "Download 5 MB?", "Yes", v -> clicks[0]++, "No", v -> clicks[1]++);
        assertEquals(0, decor.getSystemUiVisibility());

        // With a GSM phone type it hides the navigation bar in sticky immersive mode, the three
        // flags checked below.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        AlertDialog dialog = MyUtil.showMyAlert(activity, "Update", "Download 5 MB?", "Yes",
                v -> clicks[0]++, "No", v -> clicks[1]++);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        assertEquals("Update", shadowOf(dialog).getTitle());
        assertEquals("Download 5 MB?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click handlers posted to the main looper; each listener ran once, and neither
        // button dismissed the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[1, 1]", java.util.Arrays.toString(clicks));
        assertTrue(dialog.isShowing());
    }
}
