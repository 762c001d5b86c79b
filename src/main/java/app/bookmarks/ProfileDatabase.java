/*
 * Manages the app-wide profile list in profiles.db, one row per profile keyed by a single capital
 * letter. The table is seeded with profile A and the incognito profile Z. saveProfile inserts or
 * updates a profile. updateFlaw counts failed attempts and sets a lock time in the stop column.
 * Rows are read back by column position, in the order onCreate declares them.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;

import app.theme.UiUtils;

public class ProfileDatabase extends SQLiteOpenHelper {
    public static class Profile implements Serializable {
        public final String user;
        /**
         * -1 matches the pass column's default.
         */
        public int pass = -1;
        public String name;
        public byte[] icon;
        public String hint;
        public long unix;

        public Profile(String user, int pass, String name, byte[] icon, String hint, int flaw, long stop, long unix) {
            this.user = user;
            this.pass = pass;
            this.name = name;
            this.icon = icon;
            this.hint = hint;
            this.unix = unix;
        }

        public Profile(String user, String name) {
            this.user = user;
            this.name = name;
        }
    }

    public ProfileDatabase(Context context) {
        super(context, "profiles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "";
        SQL += "CREATE TABLE profiles (";
        SQL += "    user VARCHAR(1) NOT NULL PRIMARY KEY,";
        SQL += "    pass INTEGER    NOT NULL DEFAULT -1,";
        SQL += "    name TEXT       NOT NULL,";
        SQL += "    icon BLOB,";
        SQL += "    hint TEXT,";
        SQL += "    flaw INTEGER    NOT NULL DEFAULT 0,";
        SQL += "    stop INTEGER    NOT NULL DEFAULT 0,";
        SQL += "    unix INTEGER    NOT NULL DEFAULT 0)";

        db.execSQL(SQL);

        // A and Z exist from creation; listProfiles leaves Z out unless incognito is true.
        db.execSQL("INSERT INTO profiles (user, name) VALUES ('A', 'Default Profile')");
        db.execSQL("INSERT INTO profiles (user, name) VALUES ('Z', 'Incognito')");
        db.execSQL("CREATE INDEX _unix ON profiles(unix)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS profiles");
        db.execSQL("DROP INDEX IF EXISTS _unix");
        onCreate(db);
    }

    public boolean saveProfile(Profile profile) {
        // Returns false without touching the database unless user is exactly one letter A to Z;
        // "a" and "AB" are rejected.
        if (profile.user.length() != 1 || !profile.user.matches("^[A-Z]$")) {
            return false;
        }

        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("user", profile.user);
        values.put("pass", profile.pass);
        values.put("name", profile.name);
        values.put("icon", profile.icon);
        values.put("hint", profile.hint);

        // If the user exists, the ignored insert returns -1 and the row is updated. unix, flaw and
        // stop are never written here, so a new row takes their default of 0 and an update keeps
        // them.
        return database.insertWithOnConflict("profiles", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1 || database.update("profiles", values, "user = ?", new String[]{profile.user}) > -1;
    }

    public ArrayList<Profile> listProfiles(boolean incognito) {
        ArrayList<Profile> list = new ArrayList<>();
        Cursor query = getReadableDatabase().rawQuery(incognito ? "SELECT * FROM profiles ORDER BY unix DESC" : "SELECT * FROM profiles WHERE user != 'Z' ORDER BY unix DESC", null);

        query.moveToFirst();
        while (!query.isAfterLast()) {
            // Indices 0 to 7 follow onCreate: user, pass, name, icon, hint, flaw, stop, unix.
            list.add(new Profile(query.getString(0), query.getInt(1), query.getString(2), query.getBlob(3), query.getString(4), query.getInt(5), query.getLong(6), query.getLong(7)));
            query.moveToNext();
        }
        query.close();
        return list;
    }

    public Profile getProfile(String user) {
        Profile profile = null;
        Cursor query = getReadableDatabase().query("profiles", null, "user = ?", new String[]{user}, null, null, null);

        query.moveToFirst();
        while (!query.isAfterLast()) {
            // user is the primary key, so at most one row matches; no match returns null.
            profile = new Profile(query.getString(0), query.getInt(1), query.getString(2), query.getBlob(3), query.getString(4), query.getInt(5), query.getLong(6), query.getLong(7));
            query.moveToNext();
        }
        query.close();
        return profile;
    }

    /**
     * Reset clears flaw and stop. Otherwise SQLite evaluates SET expressions against the row's old
     * values, so the test sees the count before this increment. A previous flaw of 6 becomes 7,
     * with stop set to now plus 60 seconds. A previous flaw of 5 becomes 6, with stop set back to
     * 0. The lock therefore starts on the seventh failure since the last reset.
     */
    public void updateFlaw(String user, boolean reset) {
        if (reset) {
            getWritableDatabase().execSQL("UPDATE profiles SET flaw = 0, stop = 0 WHERE user = ?", new Object[]{user});
        } else {
            // Count the failed attempt and lock the profile for a minute after too many
            getWritableDatabase().execSQL("UPDATE profiles SET flaw = flaw + 1, stop = CASE WHEN flaw > 5 THEN ? ELSE 0 END WHERE user = ?", new Object[]{UiUtils.currentTimeSeconds() + 60, user});
        }
    }
}
