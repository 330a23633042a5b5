package com.caldatix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;

import com.caldatix.data.Preferences;

import java.util.UUID;

/**
 * Device and app facts (push alias, version name, hardware lines) and bitmap scaling.
 */
public class BaseTool {

    private static final String KEY_ALIAS = "MacSpecical";

    /**
     * The device's alias for push: its ANDROID_ID, or, where the system has none, a random id made
     * once and kept in Preferences.
     */
    public String getMacSpecical(Context context) {
        String alias = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (alias == null) {
            Preferences preferences = Preferences.getInstance(context);
            alias = preferences.getValuesByKey(KEY_ALIAS);
            if (alias == null) {
                alias = UUID.randomUUID().toString().replace("-", "");
                preferences.setValuesByKey(KEY_ALIAS, alias);
            }
        }
        return alias;
    }

    /**
     * @return the installed app's version name, "" if the package manager does not know it
     */
    public String getVertion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Device model, maker and Android version.
     *
     * @param lines true: one item a line; false: the items on one line, separated by ", "
     */
    public String getHardwareInfo(Context context, boolean lines) {
        String separator = lines ? "\n" : ", ";
        return "手机型号: " + Build.MODEL + separator
                + "生产厂商: " + Build.MANUFACTURER + separator
                + "Android版本: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Scales the bitmap to the given width in px, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
