/*
 * Starts a background thread that sweeps the app's files directory for leftover download
 * temporaries. A directory named "tmp.<id>" is matched to a read-only downloads_<ID>.db, and a
 * file in it is kept only if it is younger than 14 days and still listed as a task in that
 * database. Entries named "tmp-..." are removed whole through DownloadHelper.deleteRecursively.
 * Any exception ends the sweep and, if the crash handler has consent, is reported under
 * CLEAR_DUST.
 */
package app.browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Locale;

import app.theme.CrashHandler;
import app.theme.CrashReporter;
import app.theme.DownloadHelper;

public class TempFileCleaner implements Runnable {
    public final BrowserActivity host;

    public TempFileCleaner(BrowserActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File[] sub = host.getFilesDir().listFiles();
                    if (sub != null) {
                        for (File f : sub) {
                            if (f.getName().startsWith("tmp.")) {
                                if (f.isDirectory()) {
                                    File[] subSub = f.listFiles();
                                    // 14 days in milliseconds is 86400000 * 14 = 1209600000, which
                                    // still fits in an int before it is widened to long.
                                    long minDate = System.currentTimeMillis() - 86400000 * 14;
                                    // For example, directory "tmp.ab12" maps to
                                    // "downloads_AB12.db". substring(4) drops the "tmp." prefix,
                                    // and Locale.ROOT keeps the upper-casing independent of the
                                    // device language.
                                    File dbFile = host.getDatabasePath("downloads_" + f
                                            .getName().substring(4).toUpperCase(Locale.ROOT) + ".db");

                                    SQLiteDatabase db = null;

                                    if (dbFile.exists()) {
                                        db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
                                                null, SQLiteDatabase.OPEN_READONLY);
                                    }

                                    if (subSub != null) {
                                        for (File wf : subSub) {
                                            if (wf.isFile()) {
                                                // Without a matching database, no file can be
                                                // confirmed as a live download, so every plain file
                                                // in the directory is deleted.
                                                if (db == null) {
                                                    wf.delete();
                                                } else if (wf.lastModified() >= minDate) {
                                                    // Task ids are compared with ".tmp" removed from the
                                                    // name, so "42.tmp" is looked up as task "42". A
                                                    // file with no matching row is deleted.
                                                    Cursor cursor = db.rawQuery("SELECT 1 FROM downloads WHERE task = ?",
                                                            new String[]{wf.getName().replace(".tmp", "")});
                                                    int count = cursor.getCount();
                                                    cursor.close();
                                                    if (count == 0) {
                                                        wf.delete();
                                                    }
                                                } else {
                                                    wf.delete();
                                                }
                                            }
                                        }
                                    }

                                    if (db != null) {
                                        db.close();
                                    }
                                }
                            } else if (f.getName().startsWith("tmp-")) {
                                DownloadHelper.deleteRecursively(f);
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashHandler crashHandler = host.errorLogger;
                    if (crashHandler.hasConsent()) {
                        new CrashReporter(crashHandler, "CLEAR_DUST", e).start();
                    }
                }
            }
        }.start();
    }
}
