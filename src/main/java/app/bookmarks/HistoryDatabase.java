/*
 * Opens one profile's browsing-history database: a single history table whose rows are unique per
 * pair of session and URL. It also keeps a public sessionId counter seeded from the host activity.
 * HistoryItem is the list and serializable form of one row.
 */
package app.bookmarks;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

import app.browser.BrowserActivity;

import app.common.ListItem;
import app.host.ProfileComponent;

public class HistoryDatabase extends SQLiteOpenHelper {
    public long sessionId = 0;

    /**
     * The host must be a BrowserActivity, since any other ProfileComponent fails the cast. sessionId
     * starts from the host's sessionSize.
     */
    public HistoryDatabase(ProfileComponent component) {
        super(((BrowserActivity) component).getApplicationContext(), "history_" + ((BrowserActivity) component).getProfileName() + ".db", null, 1);
        sessionId = ((BrowserActivity) component).sessionSize;
    }

    public static class HistoryItem implements ListItem, Serializable {
        public int id;
        public String url, title;
        public long unix;


        public HistoryItem(int id, String url, String title, long unix) {
            this.id = id;
            this.url = url;
            this.title = title;
            // Negative timestamps are clamped, so unix is never below 0.
            this.unix = unix > 0 ? unix : 0;
        }

        @Override
        public String getKind() {
            return "history_item";
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "";
        SQL += "CREATE TABLE history (";
        // UNIQUE (session, url) lets a URL appear once per session; a duplicate pair violates the
        // constraint.
        SQL += "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
        SQL += "session INTEGER, ";
        SQL += "url TEXT, ";
        SQL += "title TEXT, ";
        SQL += "unix INTEGER, ";
        SQL += "UNIQUE (session, url))";
        db.execSQL(SQL);
        db.execSQL("CREATE INDEX _unix ON history(unix)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all history and rebuilds the empty table through onCreate.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP INDEX IF EXISTS _unix");
        onCreate(db);
    }
}
