/*
 * Keeps one SQLite row per open tab of a profile, plus a side file holding the tab's WebView state
 * as a marshalled Parcel. save writes the row and, when given a bundle, the file. getTab and
 * getRestoreEntry read the row back with more or fewer columns, getState reads the file, and
 * removeRestoreEntry deletes both. The database name and the state directory both come from the
 * profile name, so each profile's tabs are stored apart.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.theme.UiUtils;

/**
 * The profile's open tabs, restored on the next start: table restore (code = the tab's tag, link,
 * name, bmap = screenshot bytes, unix). A tab's saved WebView state is kept as the file
 * "<code>.state" in tabStateDir.
 */
public class TabStore extends SQLiteOpenHelper {

    public final File tabStateDir;

    public TabStore(BrowserActivity activity) {
        super(activity.getApplicationContext(), "restore_" + activity.getProfileName() + ".db", null, 1);
        // Lowercased with Locale.ROOT so the directory name is the same whatever the device
        // locale.
        tabStateDir = new File(activity.getFilesDir(), "tabs." + activity.getProfileName().toLowerCase(Locale.ROOT));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE restore (code VARCHAR(64) NOT NULL PRIMARY KEY, link TEXT, name TEXT, bmap BLOB, unix INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Any version change discards every saved tab and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS restore");
        onCreate(db);
    }

    /**
     * Stores or updates the tab's row. A null screenshot keeps the stored one, a null time means
     * now, and a state bundle is written to the tab's state file.
     */
    public void save(String code, String link, String name, byte[] bmap, Long unix, Bundle state) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("link", link);
        values.put("name", name);
        // Leaving bmap out of values means the update below keeps the stored screenshot, while a
        // fresh insert stores NULL.
        if (bmap != null) values.put("bmap", bmap);
        values.put("unix", unix != null ? unix : UiUtils.currentTimeSeconds());
        SQLiteDatabase db = getWritableDatabase();
        // code is the primary key, so for an existing tab the ignored insert returns -1 and the
        // row is updated in place instead.
        if (db.insertWithOnConflict("restore", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1)
            db.update("restore", values, "code = ?", new String[]{code});
        // The state file is written only when its directory exists or can be made. Write errors
        // are swallowed, and the row is already saved either way.
        if (state != null && (tabStateDir.isDirectory() || tabStateDir.mkdirs())) {
            Parcel parcel = Parcel.obtain();
            try (FileOutputStream out = new FileOutputStream(new File(tabStateDir, code + ".state"))) {
                state.writeToParcel(parcel, 0);
                out.write(parcel.marshall());
            } catch (Exception ignored) {
            } finally {
                parcel.recycle();
            }
        }
    }

    /** The tab's saved WebView state, or null when it has none. */
    public Bundle getState(String code) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Files.readAllBytes(new File(tabStateDir, code + ".state").toPath());
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before the
            // bundle is read.
            parcel.setDataPosition(0);
            return parcel.readBundle(getClass().getClassLoader());
        } catch (Exception e) {
            // A missing or unreadable state file gives null rather than an error.
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** The stored tab {code, link, name, bmap}, or null. */
    public Bundle getTab(String code) {
        Bundle tab = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT code, link, name, bmap FROM restore WHERE code = ?", new String[]{code});
        if (cursor.moveToFirst()) {
            tab = new Bundle();
            tab.putString("code", cursor.getString(0));
            tab.putString("link", cursor.getString(1));
            tab.putString("name", cursor.getString(2));
            tab.putByteArray("bmap", cursor.getBlob(3));
        }
        cursor.close();
        return tab;
    }

    /** What a restored tab is opened with: {code, link}, or null. */
    public Bundle getRestoreEntry(String code) {
        Bundle entry = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT code, link FROM restore WHERE code = ?", new String[]{code});
        if (cursor.moveToFirst()) {
            entry = new Bundle();
            entry.putString("code", cursor.getString(0));
            entry.putString("link", cursor.getString(1));
        }
        cursor.close();
        return entry;
    }

    public void removeRestoreEntry(String code) {
        getWritableDatabase().delete("restore", "code = ?", new String[]{code});
        // The result of the file delete is not checked, so a tab without a state file is removed
        // like any other.
        new File(tabStateDir, code + ".state").delete();
    }
}
