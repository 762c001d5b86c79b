/*
 * Keeps one profile's string settings in a single SQLite key-value table. put inserts a new key
 * or, when the insert is ignored because the key already exists, rewrites that row in place. A
 * null value is routed to remove, so get returns null for a key that was never written or has been
 * removed.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.theme.UiUtils;
import app.host.ProfileComponent;

public class ConfigDatabase extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key-value table: K is the key, V the value, U the time of the last write
        String q = "CREATE TABLE config (" +
                "K VARCHAR(255) NOT NULL PRIMARY KEY, " +
                "V TEXT, " +
                "U INTEGER" +
                ")";
        db.execSQL(q);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // A version change discards every stored setting.
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("CREATE TABLE config (K VARCHAR(255) NOT NULL PRIMARY KEY, V TEXT, U INTEGER)");
    }

    public boolean remove(String key) {
        return getWritableDatabase().delete("config", "K = ?", new String[]{key}) > -1;
    }

    public String get(String key) {
        SQLiteDatabase sql = getReadableDatabase();
        String value = null;

        Cursor cur = sql.query("config", new String[]{"V"}, "K = ?", new String[]{key}, null, null, null);

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            value = cur.getString(0);
            cur.moveToNext();
        }

        cur.close();
        return value;
    }

    public boolean put(String key, String value) {
        if (value == null) {
            // Storing null is how a key is deleted, so put never writes a row whose V is null.
            return remove(key);
        }

        SQLiteDatabase sql = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("K", key);
        values.put("V", value);
        values.put("U", UiUtils.currentTimeSeconds());

        // With CONFLICT_IGNORE an existing K yields -1 instead of an exception, which sends
        // control to the update below that rewrites V and U.
        long damn = sql.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (damn == -1) {
            // Couldn't insert? row must exist, just update simply then
            int res = sql.update("config", values,
                    "K = ?",
                    new String[]{key});

            return res > -1;
        }

        return true;
    }

    public ConfigDatabase(ProfileComponent component) {
        // Settings live in a separate file for each profile.
        super(component.getContext(), "config_" + component.getProfileName() + ".db", null, 1);
    }
}
