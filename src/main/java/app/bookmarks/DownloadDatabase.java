/*
 * Stores one profile's download queue in a SQLite table, one row per download, each with a
 * generated task number. insertDownload sorts each download into a numeric type code, which
 * iconForType turns into a drawable, and stores its headers as a JSON array string.
 * queryNextPending only picks a row while its wait column is 0 and its done column is 0 or 1. So
 * the done value written at insert and the updateWait methods decide which downloads come up next.
 * The matchers are shared fields, rebound to each new input through reset.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.dralatix.neon.R;


import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.theme.UiUtils;

import org.json.JSONArray;

import app.common.ListItem;
import app.host.ProfileComponent;

public class DownloadDatabase extends SQLiteOpenHelper {
    /**
     * Matches a name ending in .mht or .mhtml in any case, e.g. "Page.MHTML".
     */
    public final Matcher mhtNameMatcher = Pattern.compile("^.+\\.(mht)(ml)?$", Pattern.CASE_INSENSITIVE).matcher("");
    public final Matcher archiveNameMatcher = Pattern.compile("^.+\\.(zip|rar)$", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * Matches any application MIME type with rar or zip after the slash, e.g.
     * "application/x-zip-compressed".
     */
    public final Matcher archiveMimeMatcher = Pattern.compile("^application\\/.*(rar|zip).*$", Pattern.CASE_INSENSITIVE).matcher("");
    public final Matcher pdfMimeMatcher = Pattern.compile("^application\\/.*pdf.*$", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * The negative lookahead rejects text/plain, so "text/html" matches but "text/plain" does not.
     */
    public final Matcher textMimeMatcher = Pattern.compile("^text\\/(?!plain).+$", Pattern.CASE_INSENSITIVE).matcher("");

    public DownloadDatabase(ProfileComponent component) {
        // Each profile gets its own file, e.g. profile name "work" opens "downloads_work.db".
        super(component.getContext(), "downloads_" + component.getProfileName() + ".db", null, 1);
    }

    public static class DownloadItem implements ListItem {
        public final int task, done;
        public final long unix;

        public DownloadItem(int task, int done, long unix) {
            this.task = task;
            this.done = done;
            this.unix = unix;
        }

        @Override
        public String getKind() {
            return "download_item";
        }
    }

    public static class TaskStatus {
        public final int wait, done;

        public TaskStatus(int conf, int wait, int done) {
            this.wait = wait;
            this.done = done;
        }
    }

    public static class DownloadRecord {
        public final Bundle values = new Bundle();

        /**
         * Copies every column of the cursor's current row into the bundle, keyed by column name.
         * The query must return all columns and the cursor must sit on a row.
         */
        public DownloadRecord(Cursor cursor) {
            values.putInt("task", cursor.getInt(cursor.getColumnIndex("task")));
            values.putInt("type", cursor.getInt(cursor.getColumnIndex("type")));

            String[] textColumns = {"name", "link", "host", "mime", "head", "mask", "file", "note"};

            for (String column : textColumns) {
                values.putString(column, cursor.getString(cursor.getColumnIndex(column)));
            }

            String[] intColumns = {"conf", "wait", "done"};

            for (String column : intColumns) {
                values.putInt(column, cursor.getInt(cursor.getColumnIndex(column)));
            }

            values.putLong("unix", cursor.getLong(cursor.getColumnIndex("unix")));
        }

        public String getFile() {
            return values.getString("file");
        }

        public int getDone() {
            return values.getInt("done");
        }

        public String getLink() {
            return values.getString("link");
        }

        public String getMime() {
            // Falls back to an empty string when the key is absent or holds null.
            return values.getString("mime", "");
        }

        public int getTask() {
            return values.getInt("task");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task is an AUTOINCREMENT primary key, so it is the row id that insertDownload returns,
        // and its numbers are not reused. file and note are the only nullable columns.
        String SQL = "";
        SQL += "CREATE TABLE downloads (";
        SQL += "    task     INTEGER     NOT NULL PRIMARY KEY AUTOINCREMENT,";
        SQL += "    type     INTEGER     NOT NULL,";
        SQL += "    name     TEXT        NOT NULL,";
        SQL += "    link     TEXT        NOT NULL,";
        SQL += "    host     TEXT        NOT NULL,";
        SQL += "    mime     TEXT        NOT NULL,";
        SQL += "    head     TEXT        NOT NULL,";
        SQL += "    mask     TEXT        NOT NULL,";
        SQL += "    conf     INTEGER     NOT NULL,";
        SQL += "    wait     INTEGER     NOT NULL,";
        SQL += "    done     INTEGER     NOT NULL,";
        SQL += "    unix     INTEGER     NOT NULL,";
        SQL += "    file     TEXT,";
        SQL += "    note     TEXT)";

        db.execSQL(SQL);

        db.execSQL("CREATE INDEX _type ON downloads(type)");
        db.execSQL("CREATE INDEX _wait ON downloads(wait)");
        db.execSQL("CREATE INDEX _done ON downloads(done)");
        db.execSQL("CREATE INDEX _unix ON downloads(unix)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored download; onCreate then rebuilds the empty schema.
        db.execSQL("DROP INDEX IF EXISTS _type");
        db.execSQL("DROP INDEX IF EXISTS _wait");
        db.execSQL("DROP INDEX IF EXISTS _done");
        db.execSQL("DROP INDEX IF EXISTS _unix");
        db.execSQL("DROP TABLE IF EXISTS downloads");
        onCreate(db);
    }

    public int insertDownload(String name, String mime, String link, String host, ArrayList<String> head, String mask, String file) {
        // A null link returns -1, the same value an ignored insert gives, so callers see one
        // failure code.
        if (link == null) {
            return -1;
        }

        JSONArray headers = new JSONArray();
        ContentValues values = new ContentValues();

        // Classify the download by MIME type and file name
        int type;
        // The first matching test wins, so MIME prefixes outrank name tests. "clip.apk" sent as
        // "video/mp4" becomes 6, not 9. "page.mhtml" sent as "application/octet-stream" passes
        // every earlier test and becomes 3. mime must be non-null.
        if (mime.startsWith("video")) {
            type = 6;
        } else if (mime.startsWith("audio")) {
            type = 5;
        } else if (mime.startsWith("image")) {
            type = 4;
        } else if (mime.startsWith("text/plain")) {
            type = 1;
        } else if (name.endsWith(".apk") || mime.equals("application/vnd.android.package-archive")) {
            type = 9;
        } else if (textMimeMatcher.reset(mime).matches()) {
            type = 2;
        } else if (mhtNameMatcher.reset(name).matches()) {
            type = 3;
        } else if (pdfMimeMatcher.reset(mime).matches()) {
            type = 7;
        } else if (archiveMimeMatcher.reset(mime).matches() || archiveNameMatcher.reset(name).matches()) {
            type = 8;
        } else {
            // 0 is the catch-all, shown with the generic icon by iconForType's default branch.
            type = 0;
        }

        values.put("type", type);
        values.put("name", name);
        values.put("link", link);
        values.put("mime", mime);
        values.put("host", host == null ? "" : host);

        // A null list is stored as "[]", so the NOT NULL head column always gets a JSON array.
        if (head != null) {
            for (String header : head) {
                headers.put(header);
            }
        }

        values.put("head", headers.toString());
        values.put("mask", mask == null ? "" : mask);
        values.put("conf", 0);
        values.put("wait", 0);
        values.put("unix", UiUtils.currentTimeSeconds());

        // Without a file the row starts at done 0 and can be queued. With a file it starts at 2,
        // outside the done IN (0, 1) filter, so queryNextPending and the updateWait methods never
        // touch it.
        if (file == null) {
            values.put("done", 0);
        } else {
            values.put("done", 2);
            values.put("file", file);
        }

        // Returns the new row id, which is the task number, or -1 when SQLite ignores the row. The
        // long id is narrowed to int.
        return (int) getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Maps a type code from insertDownload to a drawable id. 0 and any code outside 1 to 9 take
     * the default file icon.
     */
    public int iconForType(int type) {
        int resId;
        switch (type) {
            default: {
                resId = R.drawable.fa_solid_file;
                break;
            }
            case 1: {
                resId = R.drawable.fa_solid_file_lines;
                break;
            }
            case 2: {
                resId = R.drawable.fa_solid_file_code;
                break;
            }
            case 3: {
                resId = R.drawable.fa_solid_page_caret_down;
                break;
            }
            case 4: {
                resId = R.drawable.fa_solid_camera;
                break;
            }
            case 5: {
                resId = R.drawable.fa_solid_headphones;
                break;
            }
            case 6: {
                resId = R.drawable.fa_solid_video;
                break;
            }
            case 7: {
                resId = R.drawable.fa_solid_file_pdf;
                break;
            }
            case 8: {
                resId = R.drawable.fa_solid_file_zipper;
                break;
            }
            case 9: {
                resId = R.drawable.icon_android;
                break;
            }
        }
        return resId;
    }

    public DownloadRecord queryDownload(int task) {
        // task is the primary key, so the loop sees at most one row; no match returns null.
        Cursor cursor = getReadableDatabase().query("downloads", null, "task = ?", new String[]{String.valueOf(task)}, null, null, null);
        cursor.moveToFirst();
        DownloadRecord download = null;
        while (!cursor.isAfterLast()) {
            download = new DownloadRecord(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return download;
    }

    public TaskStatus queryTaskStatus(int task) {
        // The three projected columns are read by position; a missing task yields all zeros.
        Cursor cursor = getReadableDatabase().query("downloads", new String[]{"conf", "wait", "done"}, "task = ?", new String[]{String.valueOf(task)}, null, null, null);
        cursor.moveToFirst();
        int conf = 0, wait = 0, done = 0;
        while (!cursor.isAfterLast()) {
            conf = cursor.getInt(0);
            wait = cursor.getInt(1);
            done = cursor.getInt(2);
            cursor.moveToNext();
        }
        cursor.close();
        return new TaskStatus(conf, wait, done);
    }

    /**
     * Picks the oldest download by unix that has wait 0 and done 0 or 1 and is not excluded.
     * Returns null if none qualifies. An empty list omits the NOT IN clause. Otherwise the ids are
     * joined into the SQL, e.g. [3, 7] gives "task NOT IN (3,7)".
     */
    public DownloadRecord queryNextPending(ArrayList<Integer> exclude) {
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        if (exclude.size() == 0) {
            sql = "SELECT * FROM downloads WHERE wait = 0 AND done IN (0, 1) ORDER BY unix ASC LIMIT 1";
        } else {
            StringBuilder collected = new StringBuilder();
            for (int task : exclude) {
                collected.append(task).append(",");
            }
            collected.setLength(collected.length() - 1);
            sql = "SELECT * FROM downloads WHERE wait = 0 AND done IN (0, 1) AND task NOT IN (" + collected.toString() + ") ORDER BY unix ASC LIMIT 1";
        }

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        DownloadRecord download = null;
        while (!cursor.isAfterLast()) {
            download = new DownloadRecord(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return download;
    }

    public boolean updateTask(int task, ContentValues values) {
        // update returns the count of changed rows, so any count, 0 included, gives true.
        return getWritableDatabase().update("downloads", values, "task = ?", new String[]{String.valueOf(task)}) > -1;
    }

    /**
     * The flag is inverted in storage: true writes 0, making the task eligible for
     * queryNextPending, and false writes 1. Only rows with done 0 or 1 change.
     */
    public void updateWaitForTask(boolean wait, int task) {
        ContentValues values = new ContentValues();
        values.put("wait", wait ? 0 : 1);
        getWritableDatabase().update("downloads", values, "done IN (0, 1) AND task = ?", new String[]{String.valueOf(task)});
    }

    /**
     * tasks must hold at least one id, since the builder is shortened by one to drop the trailing
     * comma.
     */
    public void updateWaitForTasks(boolean wait, ArrayList<Integer> tasks) {
        ContentValues values = new ContentValues();
        values.put("wait", wait ? 0 : 1);
        StringBuilder targets = new StringBuilder();
        for (int task : tasks) {
            targets.append(task).append(",");
        }
        targets.setLength(targets.length() - 1);
        getWritableDatabase().update("downloads", values, "done IN (0, 1) AND task IN (" + targets.toString() + ")", null);
    }

    /**
     * Applies the wait value to every row with done 0 or 1 and returns how many rows changed.
     */
    public int updateWaitForAll(boolean wait) {
        ContentValues values = new ContentValues();
        values.put("wait", wait ? 0 : 1);
        return getWritableDatabase().update("downloads", values, "done IN (0, 1)", null);
    }
}
