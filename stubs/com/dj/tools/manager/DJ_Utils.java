/* Stand-in for the channel SDK's utilities (the SDK is not rebuilt here). */
package com.dj.tools.manager;

import android.content.Context;
import android.content.pm.PackageManager;

public class DJ_Utils {
    /** The channel id that the manifest's meta-data "channel_id" gives, or "" when there is none. */
    public static String getChannelId(Context context) {
        try {
            Object id = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("channel_id");
            return id == null ? "" : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
