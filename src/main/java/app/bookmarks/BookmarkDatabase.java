/*
 * Stores one profile's bookmarks in a single SQLite table where folders (type 1) and items (type
 * 2) form a tree through the root column, with -1 standing for a top level that has no row of its
 * own. getType reports -1 as a folder, so insertItem and insertFolder can target the top level or
 * an existing folder row. getFavoritesId builds on insertFolder to create the top-level
 * "Favorites" folder on demand. Reads map cursor rows into Bookmark objects by column position,
 * and deleteBookmark empties a folder's subtree recursively before removing the folder itself.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.browser.BrowserActivity;
import app.theme.UiUtils;
import app.common.ListItem;
import app.host.ProfileHost;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkDatabase extends SQLiteOpenHelper {

    /**
     * Sets only the name column of the row whose uniq equals bookmarkId, so folders and items are
     * renamed alike, and an id with no row updates nothing.
     */
    public boolean renameBookmark(int bookmarkId, String content) {
        SQLiteDatabase sql = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", content);

        int res = sql.update("bookmarks", values,
                "uniq = ?",
                new String[]{
                        String.valueOf(bookmarkId)
                });

        return res > -1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE bookmarks (    uniq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "    root INTEGER NOT NULL," + // parent folder id, -1 for the top level
                        "    type INTEGER NOT NULL," + // 1=fldr 2=item
                        "    name TEXT    NOT NULL," + // folder name or bookmark title
                        "    data TEXT    NOT NULL," + // bookmark url, empty for folders
                        "    spot INTEGER NOT NULL," + // sort position
                        "    unix INTEGER NOT NULL" + // time of insertion
                        ")");

        // The indexes follow the lookups below: root and (root, type) serve child lookups, (type,
        // unix DESC) the search ordering, and (spot DESC, unix ASC) and (type, spot DESC, unix
        // ASC) the two orderings in listChildren.
        db.execSQL("CREATE INDEX INDEX_A ON bookmarks (root)");
        db.execSQL("CREATE INDEX INDEX_B ON bookmarks (type)");
        db.execSQL("CREATE INDEX INDEX_C ON bookmarks (root, type)");
        db.execSQL("CREATE INDEX INDEX_D ON bookmarks (unix DESC)");
        db.execSQL("CREATE INDEX INDEX_E ON bookmarks (spot DESC, unix ASC)");
        db.execSQL("CREATE INDEX INDEX_F ON bookmarks (type ASC, unix DESC)");
        db.execSQL("CREATE INDEX INDEX_G ON bookmarks (type ASC, spot DESC, unix ASC)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Any version change drops the table and its indexes and rebuilds an empty schema, so
        // stored bookmarks are discarded rather than carried over.
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP INDEX IF EXISTS INDEX_A");
        db.execSQL("DROP INDEX IF EXISTS INDEX_B");
        db.execSQL("DROP INDEX IF EXISTS INDEX_C");
        db.execSQL("DROP INDEX IF EXISTS INDEX_D");
        db.execSQL("DROP INDEX IF EXISTS INDEX_E");
        db.execSQL("DROP INDEX IF EXISTS INDEX_F");
        db.execSQL("DROP INDEX IF EXISTS INDEX_G");
        onCreate(db);
    }

    public int insertItem(int root, String title, String url) {
        // The parent must be the top level or an existing folder row; an item id or a missing id
        // makes getType return 2 or 0, and the insert is refused with -1, as it is for a null url.
        if (getType(root) != 1 || url == null) {
            return -1;
        }
        SQLiteDatabase sql = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("root", root);
        values.put("type", 2);
        values.put("name", title);
        values.put("data", url);
        // New rows start at spot 0, so siblings that share a spot value are listed by insertion
        // second through the unix ascending tiebreak.
        values.put("spot", 0);
        values.put("unix", UiUtils.currentTimeSeconds());

        // Returns the new uniq, narrowed from the long row id SQLite hands back.
        return (int) sql.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // 0 means no change. > 0 means changes
    public int deleteBookmark(int id) {
        // -1 is the top level, which has no row, so deleting it empties the whole table and
        // returns the number of rows removed.
        if (id == -1) {
            return getWritableDatabase().delete("bookmarks", null, null);
        }

        int ret = 0;
        int type = getType(id);

        // Each child is deleted through this same method first, so nested folders are emptied
        // depth first and ret sums every removed row; a folder holding two items and one empty
        // subfolder returns 4.
        if (type == 1) {
            SQLiteDatabase sql = getReadableDatabase();

            Cursor cur = sql.rawQuery("SELECT uniq FROM bookmarks WHERE root = ?", new String[]{
                    String.valueOf(id)
            });

            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                ret += deleteBookmark(cur.getInt(0));
                cur.moveToNext();
            }

            cur.close();

            ret += getWritableDatabase().delete("bookmarks", "uniq = ?", new String[]{String.valueOf(id)});
        } else if (type == 2) {
            ret += getWritableDatabase().delete("bookmarks", "uniq = ?", new String[]{String.valueOf(id)});
        }

        // An id with no row has type 0, matches neither branch and returns 0.
        return ret;
    }

    // -1 means not found
    public int findItemId(String url, int fldr) {
        if (url == null) {
            return -1;
        }
        SQLiteDatabase sql = getReadableDatabase();

        String aim;
        String[] aimArgs;

        // A negative fldr drops the folder condition, so the url is matched anywhere in the tree.
        if (fldr > -1) {
            aim = "SELECT uniq FROM bookmarks WHERE root = ? AND type = 2 AND data = ? LIMIT 1";
            aimArgs = new String[]{String.valueOf(fldr), url};
        } else {
            aim = "SELECT uniq FROM bookmarks WHERE type = 2 AND data = ? LIMIT 1";
            aimArgs = new String[]{url};
        }

        Cursor cur = sql.rawQuery(aim, aimArgs);

        cur.moveToFirst();
        int re = -1;

        // LIMIT 1 leaves at most one row, so re stays -1 when nothing matches.
        while (!cur.isAfterLast()) {
            re = cur.getInt(0);
            cur.moveToNext();
        }

        cur.close();
        return re;
    }

    public boolean removeFavorite(String k) {
        // A null key, or a profile without a Favorites folder, leaves the table untouched;
        // otherwise every row in that folder whose data equals k is removed.
        if (k != null) {
            int favsId = getFavoritesId(false);
            if (favsId > -1) {
                int re = getWritableDatabase().delete("bookmarks", "root = ? AND data = ?", new String[]{
                        String.valueOf(favsId),
                        k
                });
                return re > -1;
            }
        }
        return true;
    }

    public int getFavoritesId(boolean create) {
        SQLiteDatabase toSearch = getReadableDatabase();

        // Only a folder named exactly "Favorites" directly under the top level counts; a folder of
        // that name deeper in the tree is ignored.
        Cursor cur = toSearch.rawQuery("SELECT uniq FROM bookmarks WHERE root = -1 AND type = 1 AND name = ? LIMIT 1", new String[]{
                "Favorites"
        });

        cur.moveToFirst();
        int re = -1;

        while (!cur.isAfterLast()) {
            re = cur.getInt(0);
            cur.moveToNext();
        }

        cur.close();
        if (re == -1 && create) {
            // insertFolder accepts root -1 because getType(-1) reports a folder, so the new folder
            // lands at the top level and its id is returned.
            re = insertFolder(-1, "Favorites");
        }
        return re;
    }

    public ArrayList<Bookmark> searchBookmarks(String searchContent) {
        ArrayList<Bookmark> results = new ArrayList<>();
        Cursor cursor;

        // A null or whitespace-only query lists every row; otherwise the text is wrapped in % to
        // match anywhere in name or url, case-insensitively for ASCII under SQLite's default LIKE,
        // and any % or _ in it acts as a wildcard.
        if (searchContent == null || searchContent.trim().length() == 0) {
            // Folders come before items (type 1 before 2), newest first within each group.
            cursor = getReadableDatabase().rawQuery("SELECT * FROM bookmarks ORDER BY type ASC, unix DESC", null);
        } else {
            String sample = "%" + searchContent + "%";

            cursor = getReadableDatabase().rawQuery("SELECT * FROM bookmarks WHERE name LIKE ? OR data LIKE ? ORDER BY type ASC, unix DESC", new String[]{
                    sample, sample
            });
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(new Bookmark(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return results;
    }

    public int insertFolder(int root, String name) {
        // Same parent rule as insertItem; folders store an empty string in data because the column
        // is NOT NULL.
        if (getType(root) != 1) {
            return -1;
        }
        SQLiteDatabase sql = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("root", root);
        values.put("type", 1);
        values.put("name", name);
        values.put("data", "");
        values.put("spot", 0);
        values.put("unix", UiUtils.currentTimeSeconds());

        return (int) sql.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Bookmark getBookmark(int id) {
        SQLiteDatabase sql = getReadableDatabase();

        Cursor cur = sql.rawQuery("SELECT * FROM bookmarks WHERE uniq = ?", new String[]{
                String.valueOf(id)
        });

        cur.moveToFirst();
        // Stays null when no row has this id.
        Bookmark re = null;

        while (!cur.isAfterLast()) {
            re = new Bookmark(cur);
            cur.moveToNext();
        }

        cur.close();
        return re;
    }

    public Bookmark findByData(String url) {
        if (url == null) {
            return null;
        }
        SQLiteDatabase sql = getReadableDatabase();

        // When the same url is stored in several folders, the most recently inserted copy is
        // returned.
        Cursor cur = sql.rawQuery("SELECT * FROM bookmarks WHERE type = 2 AND data = ? ORDER BY unix DESC LIMIT 1", new String[]{
                url
        });

        cur.moveToFirst();
        Bookmark re = null;

        while (!cur.isAfterLast()) {
            re = new Bookmark(cur);
            cur.moveToNext();
        }

        cur.close();
        return re;
    }

    public ArrayList<Bookmark> listChildren(int id, boolean onlyFldrs) {
        ArrayList<Bookmark> re = new ArrayList<>();
        SQLiteDatabase sql = getReadableDatabase();
        Cursor cur;

        // The folder-only listing orders by spot descending, then oldest first; the full listing
        // also puts folders ahead of items.
        if (onlyFldrs) {
            cur = sql.rawQuery("SELECT * FROM bookmarks WHERE root = ? AND type = 1 ORDER BY spot DESC, unix ASC", new String[]{
                    String.valueOf(id),
            });
        } else {
            cur = sql.rawQuery("SELECT * FROM bookmarks WHERE root = ? ORDER BY type ASC, spot DESC, unix ASC", new String[]{
                    String.valueOf(id),
            });
        }

        cur.moveToFirst();

        while (!cur.isAfterLast()) {
            re.add(new Bookmark(cur));
            cur.moveToNext();
        }

        cur.close();
        return re;
    }

    public ArrayList<Integer> getAncestorIds(int input) {
        // The top level is its own complete path.
        if (input == -1) {
            return new ArrayList<Integer>() {{
                add(-1);
            }};
        }

        ArrayList<Integer> path = new ArrayList<>();
        SQLiteDatabase sql = getReadableDatabase();

        int currentlyReading = input;
        Integer lastValue;

        // Each pass reads the parent of currentlyReading and appends it, stopping at -1 or at an
        // id without a row. For item 7 in folder 3 at the top level, path grows to [3, -1],
        // becomes [7, 3, -1] and reverses to [-1, 3, 7].
        do {
            String query = "SELECT root FROM bookmarks WHERE uniq = " + currentlyReading;
            lastValue = null;
            Cursor cursor = sql.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                lastValue = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();

            if (lastValue != null) {
                currentlyReading = lastValue;
                path.add(currentlyReading);
            }
        } while (lastValue != null && lastValue != -1);

        // An input id with no row leaves path empty, so the result is an empty list.
        if (path.size() > 0) {
            path.add(0, input);
        }
        Collections.reverse(path);

        return path;
    }

    public int getType(int id) {
        // -1 is the top level and counts as a folder.
        if (id == -1) {
            return 1;
        }

        SQLiteDatabase sql = getReadableDatabase();

        Cursor cur = sql.rawQuery("SELECT type FROM bookmarks WHERE uniq = ?", new String[]{
                String.valueOf(id)
        });

        cur.moveToFirst();
        int re = 0;

        while (!cur.isAfterLast()) {
            re = cur.getInt(0);
            cur.moveToNext();
        }

        cur.close();
        // 0 means the id has no row or holds a type other than 1 or 2.
        return (re == 1 || re == 2) ? re : 0;
    }

    public BookmarkDatabase(ProfileHost pH) {
        // Each profile gets its own database file named after the profile; pH must be a
        // BrowserActivity or the cast throws ClassCastException.
        super(((BrowserActivity) pH).getApplicationContext(), "bookmark_" + ((BrowserActivity) pH).getProfileName() + ".db", null, 1);
    }

    /**
     * One table row as read by SELECT *; name is the only field that is not final.
     */
    public static class Bookmark implements ListItem {
        public final int uniqueId;
        public final int parentId;
        public final int type;
        public final String data;
        public final long timestamp;
        public String name;

        /**
         * Columns are read by position in CREATE TABLE order, so the cursor must come from SELECT
         * * on this table; index 5 (spot) is skipped and index 6 is the insertion time.
         */
        public Bookmark(Cursor cur) {
            uniqueId = cur.getInt(0);
            parentId = cur.getInt(1);
            type = cur.getInt(2);
            name = cur.getString(3);
            data = cur.getString(4);
            timestamp = cur.getLong(6);
        }

        @Override
        public String getKind() {
            // Any type other than 1 is reported as an item.
            return (type == 1 ? "bookmark_fldr" : "bookmark_item");
        }
    }
}
