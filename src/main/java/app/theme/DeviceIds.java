/*
 * Returns two identifiers. The platform's ANDROID_ID is read from secure settings on every call. A
 * random UUID is created on the first request and then kept in shared preferences.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's Android id and this installation's own id, which is made once and kept in the
 * "NEON_GLOBAL" preferences.
 */
public class DeviceIds {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Synchronized so that two threads cannot both find no id and store different UUIDs.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE);
        String id = prefs.getString("install-id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString("install-id", id).commit();
        }
        return id;
    }
}
