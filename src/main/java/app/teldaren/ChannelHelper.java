/*
 * Reads the CHANNEL entry from the app's manifest metadata once and caches it in a static field,
 * so later calls return the cached value without asking the PackageManager again. When the
 * metadata or entry is missing, or the package lookup fails, the value becomes default and stays
 * that way.
 */
package app.teldaren;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelHelper {
    public static String channel;

    public static String getChannel(Context context) {
        if (channel != null) return channel;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                channel = appInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (channel == null) channel = "default";
        return channel;
    }
}
