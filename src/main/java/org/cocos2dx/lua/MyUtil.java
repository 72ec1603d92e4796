/*
 * Static helpers used by the Lua bridge and the activity: immersive mode and dialogs, a single
 * progress spinner, device identifiers, MD5 hashing, file and directory deletion, shared
 * preferences, network, storage and audio-focus checks, version lookups, and installing or
 * restarting the app. The only shared state is the spinner field, which is created and cleared
 * only inside Runnables posted to the UI thread. installApk and restartApp end the current process
 * after starting another activity.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class MyUtil {
    
    /**
     * The one spinner dialog; null means none is showing.
     */
    private static ProgressDialog pd;
    
    /**
     * On devices that isTabletDevice does not treat as tablets, this hides the navigation bar in
     * sticky immersive mode, and a listener sets the same flags again whenever visibility changes
     * so the bars stay hidden; any exception is only logged.
     */
    @SuppressLint("NewApi")
    public static void hideSystemUi(final Activity sActivity) 
	{
		if (isTabletDevice(sActivity)) 
		{
			//平板设备不隐藏
			return;
		} 
		else 
		{
			try
			{
				sActivity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				
				sActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							sActivity.getWindow().getDecorView().setSystemUiVisibility(
	                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
	                            View.SYSTEM_UI_FLAG_IMMERSIVE |
	                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						}
					});
			}catch(Exception e)  
	        {  
	        	e.printStackTrace();  
	        }  
		}
	}
	
	/**
	 * Counts as a tablet if there is no phone radio, if the screen diagonal is at least 6 inches,
	 * or if any step throws; for example 1080 by 2340 pixels at 400 dpi gives sqrt(2.7² + 5.85²) ≈
	 * 6.44, so it is treated as a tablet.
	 */
	public static boolean isTabletDevice(Activity instance) 
	{
		try
		{
			if ((((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))// 平板电脑
				return true;
			// 屏幕尺寸
			WindowManager windowManager = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// xdpi is a float, so the division is not truncated to whole inches.
			double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);// 屏幕尺寸
			if (screenInches >= 6) 
			{
				return true;
			}
			
		}catch(Exception e)
		{
			// Treating failure as a tablet makes hideSystemUi leave the system bars alone.
			return true;
		}
		return false;
	}
	
	/**
	 * The dialog cannot be cancelled with Back or an outside tap, and clicks go only to the given
	 * View listeners, so the caller closes it through the returned dialog.
	 */
	public static AlertDialog showMyAlert(final Activity sActivity,
			String title,
			String msg,
			String posbutton,
			View.OnClickListener posListener,String negbutton,View.OnClickListener negListener)
    {
        
        AlertDialog dialog = new AlertDialog.Builder(sActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, posbutton, (DialogInterface.OnClickListener) null);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negbutton, (DialogInterface.OnClickListener) null);
        
        dialog.setCancelable(false);
        // show must come first, because getButton returns null until the dialog has been shown.
        dialog.show();
        // The View listeners replace the buttons' own, which would dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(posListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negListener);
		MyUtil.hideSystemUi(sActivity);
        return dialog;
    }
	
	/**
	 * Builds a UUID from hashes of three strings: ANDROID_ID, an "imei" part and an "imsi" part.
	 * On Q and later the imei part is ANDROID_ID and imsi is empty; on earlier versions it is
	 * empty without READ_PHONE_STATE on M and later, the IMEI or device id plus the SIM serial
	 * when a device id exists, and otherwise ANDROID_ID.
	 */
	public static String getUUID(Context sActivity) {
		String imei = "";
		String imsi = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 
		{
			imei += Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} 
		else 
		{
			TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& sActivity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) 
			{
				imei = "";
				imsi = "";
			} 
			else if(tm.getDeviceId() != null) 
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
				{
					imei += tm.getImei();
				} 
				else 
				{
					imei += tm.getDeviceId();
				}
				imsi += tm.getSimSerialNumber();
			} 
			else 
			{
				imei += Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		
		// Concatenation turns a null ANDROID_ID into the text "null", so hashCode always has a
		// string to work on.
		String deviceId = "" + Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The int hash is sign-extended, so a negative hash sets all upper 32 bits of this half.
		long id = deviceId.hashCode();
		// The imei hash fills the upper 32 bits and the imsi hash the lower 32 bits.
		long imeimsi = ((long)imei.hashCode() << 32) | (imsi.hashCode() & 0xffffffffL);
		// ANDROID_ID supplies the most significant half; masking the imsi hash with 0xffffffffL
		// keeps its sign bit from spreading into the imei bits.
		UUID uuid = new UUID(id, imeimsi);
		return uuid.toString();
	}
	
	public static String getSystemName() {
		// Removes spaces from the model name, for example "Model X 2" becomes "ModelX2".
		return android.os.Build.MODEL.replace(" ", "");
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if the algorithm or
	 * encoding is unavailable.
	 */
	public static String MD5(String sourceText)
    {
        MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		byte[] md5 = null;
		try {
			md5 = md.digest(sourceText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}		
	   
	   StringBuilder builder = new StringBuilder(md5.length * 2);
	   for (byte bv : md5) 
	   {
		   // Masking turns a signed byte into 0 to 255, so -1 becomes 255 and prints as "ff", and
		   // a value below 0x10 such as 0x0a gets its leading zero, giving "0a".
		   int intValue = bv & 0xFF;
		   if (intValue < 0x10) 
		   {
	           builder.append("0");
	       }
	       builder.append(Integer.toHexString(intValue));
	   }
	   
	   return builder.toString();
    }
	
	public static int getNetState(Activity sActivity) {
		return checkNetState(sActivity) ? 1 : 0;
	}

    /**
     * A second call while a spinner is already showing does nothing, and its message is not
     * applied.
     */
    public static void showActivityIndicator(final Activity sActivity,
    		final String message) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				// already showing
				if (pd != null) {
					return;
				}
				pd = new ProgressDialog(sActivity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(message);
				pd.setIndeterminate(false);
				pd.setCancelable(false);
				pd.show();
			}
		});
	}

    public static void hideActivityIndicator(final Activity sActivity) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (pd != null) {
					pd.dismiss();
					// Clearing the field lets the next showActivityIndicator create a new spinner.
					pd = null;
				}
			}
		});
	}
	
	/**
	 * Returns true for a path that does not exist. A directory's children are deleted first, but
	 * their results are ignored, so a child that stays behind shows up only as a false result from
	 * deleting the directory itself.
	 */
	public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean result = false;
        if(!(file.exists()))  return true;

        if (file.isDirectory()) 
        {
            File[] files = file.listFiles();
            int i = 0;
            int l = files.length;
            if(l == 0) 
            {
                return file.delete();
            }
            for (; i < l; ++i)
            {
                deleteFile(files[i].getAbsolutePath());
            }
            result = file.delete();
        }
        else if(file.isFile()) 
        {
            result = file.delete();
        }

        return result;
    }

    /**
     * Reads the file in 1 KB chunks and returns its MD5 as 32 hex digits, or null for anything
     * that is not a regular file and on any error.
     */
    public static String getFileMD5(File file) {
	if (!file.isFile()) return null;

	MessageDigest digest = null;
	FileInputStream in = null;
	byte[] buffer = new byte[1024];
	int len;

	try {
	    digest = MessageDigest.getInstance("MD5");
	    in = new FileInputStream(file);
	    while ((len = in.read(buffer, 0, 1024)) != -1) {
		digest.update(buffer, 0, len);
	    }
	    in.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
	// Sign 1 keeps the digest positive, but toString drops leading zeros, so a digest starting
	// with byte 0x00 gives 30 digits and the loop below prepends two zeros.
	BigInteger bigInt = new BigInteger(1, digest.digest());
	String md5 = bigInt.toString(16);
	while (md5.length() < 32) md5 = "0" + md5;

	return md5;
    }

    /**
     * Every value is written as a JSON string, and keys and values are copied between quotes
     * exactly as they are; for example a=1, b=2 gives {"a":"1","b":"2"} in map iteration order,
     * and an empty map gives {}.
     */
    public static String mapToJson(Map<String, String> map) {
	String jsonString = "{";

	for (Map.Entry<String, String> entry: map.entrySet()) {
	    jsonString += ("\"" + entry.getKey() + "\":");
	    jsonString += ("\"" + entry.getValue() + "\",");
	}

	// Cuts the trailing comma after the last entry.
	if (!map.isEmpty()) jsonString = jsonString.substring(0, jsonString.lastIndexOf(","));
	jsonString += "}";

	return jsonString;
    }

	/**
	 * All four preference helpers share the private file "LoginPrefsFile". The setters
	 * use commit, which writes synchronously.
	 */
	public static int getIntegerForKey(Context ca, String s, int defaultValue) {
		SharedPreferences settings = ca.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		return settings.getInt(s, defaultValue);
	}

	public static void setIntegerForKey(Context ca, String s, int i) {
		SharedPreferences settings = ca.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(s, i);
		editor.commit();
	}

	public static String getStringForKey(Context ca, String s, String defaultValue) {
		SharedPreferences settings = ca.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		return settings.getString(s, defaultValue);
	}

	public static void setStringForKey(Context ca, String s, String str) {
		SharedPreferences settings = ca.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(s, str);
		editor.commit();
	}

	/**
	 * Returns a copy without index pos; for a 3-element array, pos 1 keeps elements 0 and 2, pos 3
	 * keeps all three, and a negative or larger pos gives an empty array. Elements that are not
	 * JSONObjects throw inside getJSONObject, are logged and left out.
	 */
	public static JSONArray jsonArrayRemove(JSONArray jsonArray, int pos) {
		JSONArray newJsonArray = new JSONArray();
		if (pos < 0) return newJsonArray;
		if (pos > jsonArray.length()) return newJsonArray;

		for (int i = 0; i < pos; ++i) {
			try {
				newJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int j = pos + 1; j < jsonArray.length(); ++j) {
			try {
				newJsonArray.put(jsonArray.getJSONObject(j));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return newJsonArray;
	}
	
	/**
     * 判断网络是否可用
     * @param context
     * @return true : 可用 false ： 不可用
     */
    public static boolean checkNetState(Context context) {
        // A null context or the absence of an active network yields false.
        boolean netstate = false;
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                netstate = info.isAvailable();
            }
        }
        return netstate;
    }
    
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" when external storage is not mounted.
     */
    public static String getSDCardPath() {
        String sdcardPath = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            sdcardPath = sdcardDir.getPath();
        }
        return sdcardPath;
    }

    public static boolean existSDCard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
	 * 设置是否静音
	 */
	public static boolean muteAudioFocus(Context sActivity, boolean bMute) {
		if (sActivity == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return false;
		}

		boolean granted = false;
		AudioManager am = (AudioManager) sActivity.getSystemService(Context.AUDIO_SERVICE);

		if (bMute) {
			int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			granted = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		} else {
			int result = am.abandonAudioFocus(null);
			granted = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}

		Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + granted);
		return granted;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(CharSequence input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 通过md5算法获取文件名
	 */
	public static String getNewFileNameByUrl(String fullFileName) {
		if (isEmpty(fullFileName))
			return "";
		String fileName;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(fullFileName.getBytes());
			fileName = bytesToHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			fileName = String.valueOf(fullFileName.hashCode());
		}
		return fileName;
	}

	/**
	 * Pads each byte to two hex digits, so 0x05 becomes "05".
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be removed, leaving the rest in
	 * place. It also accepts a plain file, and unlike deleteFile it returns false for a path that
	 * does not exist.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersion(Activity sActivity) {
	    try {
	        PackageManager manager = sActivity.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(sActivity.getPackageName(), 0);
	        return info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        return "";
	    }
	}

	/**
	 * 获取整型版本号
	 */
	public static int getVersionCode(Activity sActivity) {
		int packageCode = 0;
		PackageManager packageManager = sActivity.getPackageManager();

		try {
			PackageInfo packInfo =
					packageManager.getPackageInfo(sActivity.getPackageName(), 0);
			System.out.print(packInfo.versionCode);
			packageCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageCode;
	}

	/**
	 * 安装apk文件
	 * @param sActivity
	 * @param fullName
	 */
	public static void installApk(Activity sActivity, String fullName) {
		File apkfile = new File(fullName);
		if (!apkfile.exists()) {
			return;
		}
		try {
			// Mode 604 gives the owner read and write access and everyone else read access; a
			// failed chmod is only logged and the install still proceeds.
			String[] command = {"chmod", "604", fullName};
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(fullName)),"application/vnd.android.package-archive");
		sActivity.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 显示toast
	 */
	public static void showToast( final Activity sActivity, final String msg,
								  final int delay) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (delay < 3) {
					Toast.makeText(sActivity, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(sActivity, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 通过浏览器打开网页
	 */
	public static void openURL(Activity sActivity,String url) {
		// If no app can handle the URI, startActivity throws ActivityNotFoundException, which is
		// not caught here.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		sActivity.startActivity(intent);
	}
	
	/**
	 * 重启app
	 */
	public static void restartApp(final Activity sActivity) {

		Intent mStartActivity = sActivity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(sActivity.getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sActivity.finish();
		sActivity.startActivity(mStartActivity);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Intent mStartActivity = sActivity.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(sActivity.getBaseContext().getPackageName());
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				sActivity.startActivity(mStartActivity);
			}
		});
		System.exit(0);
	}
}
