/*
 * Records site permission decisions per profile in two places: a perms table keyed by site and
 * permission, and an in-memory cache. setPerm always writes the cache but writes the table only
 * for non-session decisions. getSitePerms reads the table for a host and then lets cached entries
 * override it.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

import app.browser.BrowserActivity;

import app.theme.UiUtils;

import app.host.ProfileComponent;

public class PermissionDatabase extends SQLiteOpenHelper {
    /**
     * Keys join host and permission with no separator, e.g. "a.com" + "camera" gives
     * "a.comcamera".
     */
    public final HashMap<String, Boolean> permissionCache = new HashMap<>();

    public PermissionDatabase(ProfileComponent component) {
        // The component is cast to BrowserActivity, so any other ProfileComponent fails here.
        super(((BrowserActivity) component).getApplicationContext(), "permission_" + ((BrowserActivity) component).getProfileName() + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE perms (site TEXT, perm TEXT, mode INTEGER, unix INTEGER, PRIMARY KEY (site, perm))");
        db.execSQL("CREATE INDEX _unix ON perms(unix)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS perms");
        db.execSQL("DROP INDEX IF EXISTS _unix");
        onCreate(db);
    }

    public ArrayMap<String, Boolean> getSitePerms(String host) {
        ArrayMap<String, Boolean> perms = new ArrayMap<>();
        Cursor query = getReadableDatabase().rawQuery("SELECT perm, mode FROM perms WHERE site = ?", new String[]{host});

        query.moveToFirst();
        while (!query.isAfterLast()) {
            perms.put(query.getString(0), query.getInt(1) == 1);
            query.moveToNext();
        }
        query.close();

        // Cached entries override stored rows. Each key starting with host has the host cut off,
        // so "a.comcamera" becomes "camera" for host "a.com".
        for (Map.Entry<String, Boolean> perm : permissionCache.entrySet()) {
            if (perm.getKey().startsWith(host)) {
                perms.put(perm.getKey().substring(host.length()), perm.getValue());
            }
        }

        return perms;
    }

    public void setPerm(String host, String permission, boolean enabled, boolean session) {
        permissionCache.put(host + permission, enabled);

        if (session) {
            return;
        }

        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("site", host);
        values.put("perm", permission);
        values.put("mode", enabled ? 1 : 0);
        values.put("unix", UiUtils.currentTimeSeconds());

        // If the site and perm pair exists, the ignored insert returns -1 and the row is updated
        // instead.
        if (database.insertWithOnConflict("perms", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            database.update("perms", values, "site = ? AND perm = ?", new String[]{values.getAsString("site"), values.getAsString("perm")});
        }
    }
}
