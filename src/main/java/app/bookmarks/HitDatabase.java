/*
 * Keeps one profile's visited links in a hits table keyed by link, and answers suggestion searches
 * ranked by the size column. searchHits reads rows with SELECT * and builds each HitItem from the
 * cursor by column position. So the column order in onCreate and in that constructor must stay in
 * step. setHidden moves a row's size out of the ranges searchHits accepts.
 */
package app.bookmarks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.BrowserActivity;

import app.common.ListItem;

public class HitDatabase extends SQLiteOpenHelper {
    public final Matcher schemeMatcher = Pattern.compile("^[a-z]+\\:\\/\\/").matcher("");
    /**
     * Matches from the first "?" to the end, e.g. "?q=1" in "/p?q=1".
     */
    public final Matcher queryMatcher = Pattern.compile("\\?.*").matcher("");
    public final BrowserActivity owner;

    public HitDatabase(BrowserActivity owner) {
        super(owner.getApplicationContext(), "hits_" + owner.getProfileName() + ".db", null, 1);
        this.owner = owner;
    }

    public static class HitItem implements ListItem, Serializable {
        public final String title, url;
        public final long unix;

        public HitItem(String title, String url, long unix) {
            this.title = title;
            this.url = url;
            this.unix = unix;
        }

        /**
         * Positions follow the hits table: 0 is link, 1 is name and 5 is unix.
         */
        public HitItem(Cursor cursor) {
            url = cursor.getString(0); // URL column
            title = cursor.getString(1);
            cursor.getInt(4);
            unix = cursor.getLong(5);
        }

        @Override
        public String getKind() {
            return "hit_item";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "";
        SQL += "CREATE TABLE hits (";
        SQL += "link TEXT NOT NULL PRIMARY KEY, ";
        SQL += "name TEXT NOT NULL, ";
        SQL += "site TEXT NOT NULL, ";
        SQL += "term TEXT NOT NULL, ";
        SQL += "size INTEGER NOT NULL, ";
        SQL += "unix INTEGER)";
        db.execSQL(SQL);

        db.execSQL("CREATE INDEX _unx ON hits (unix)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS _unx");
        db.execSQL("DROP TABLE IF EXISTS hits");
        onCreate(db);
    }

    public void setHidden(String link, boolean hidden) {
        // Hiding sets size to -1000000000 and unhiding sets it to 0. Both fall outside searchHits'
        // size > 0 and size > 25 filters.
        getWritableDatabase().execSQL("UPDATE hits SET size = ? WHERE link = ?", new Object[]{hidden ? -1000000000 : 0, link});
    }

    public ArrayList<HitItem> searchHits(String prefix, int limit) {
        ArrayList<HitItem> list = new ArrayList<>();
        Cursor query;

        if (prefix != null && prefix.length() != 0) {
            // With text, link must start with it, while name or term may contain it anywhere:
            // "wiki" gives "wiki%" and "%wiki%". Any % or _ in the text acts as a LIKE wildcard.
            // Without text, only rows with size above 25 are listed, largest first.
            query = getReadableDatabase().rawQuery("SELECT * FROM hits WHERE size > 0 AND (link LIKE ? OR name LIKE ? OR term LIKE ?) ORDER BY size DESC LIMIT ?", new String[]{prefix + "%", "%" + prefix + "%", "%" + prefix + "%", String.valueOf(limit)});
        } else {
            query = getReadableDatabase().rawQuery("SELECT * FROM hits WHERE size > 25 ORDER BY size DESC LIMIT ?", new String[]{String.valueOf(limit)});
        }
        query.moveToFirst();

        while (!query.isAfterLast()) {
            list.add(new HitItem(query));
            query.moveToNext();
        }
        query.close();

        return list;
    }
}
