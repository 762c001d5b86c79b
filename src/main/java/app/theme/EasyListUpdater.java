/*
 * Runs as its own thread to prepare a filter list folder under the app's files directory and load
 * the cached list into the owning FilterEngine. It downloads the list when it is absent or more
 * than a day old, compiles the engine, and removes stray files from that folder. Errors in single
 * list steps are swallowed. Any other exception goes to a CrashReporter only when the activity's
 * CrashHandler reports consent.
 */
package app.theme;

import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;

public class EasyListUpdater extends Thread {

    public final FilterEngine owner;

    public EasyListUpdater(FilterEngine engine) {
        owner = engine;
    }

    @Override
    public void run() {
        super.run();
        try {
            boolean ready = true;
            File dir = new File(
                owner.activity.getFilesDir(),
                "EasyList"
            );
            try {
                // A plain file at the folder's path is deleted and replaced by a directory; if
                // that fails, nothing is loaded, compiled or purged.
                if (!(dir.exists() && dir.isDirectory())) {
                    if (!dir.exists()) {
                        ready = dir.mkdir();
                    }
                    else if (dir.delete() && dir.mkdir()) {
                        ready = true;
                    }
                    else {
                        ready = false;
                    }
                }
            }
            catch (Exception e) {
                ready = false;
            }

            if (ready) {
                String files[] = {
                    "easylist.txt"
                };
                final HashMap<String, Bundle> index = FilterEngine.fetchIndex(owner);
                final int len = files.length;
                for (int i = 0; i < len; i++) {
                    try {
                        String file = files[i];
                        File cache = owner.getCachedFile(file);
                        // Without a cache, the list is loaded only after a successful download.
                        // With a cache, it is loaded first and then refreshed when older than
                        // 86,400,000 ms (24 hours), and this method does not load it again
                        // afterwards.
                        if (cache == null) {
                            if (FilterEngine.downloadList(owner, index, file)) {
                                FilterEngine.loadFilters(owner, owner.getCachedFile(file));
                            }
                        }
                        else {
                            FilterEngine.loadFilters(owner, cache);
                            if ((System.currentTimeMillis() - cache.lastModified()) > (1000 * 60 * 60 * 24)) {
                                FilterEngine.downloadList(owner, index, file);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                // compile runs even when every list failed to load.
                FilterEngine.compile(owner);

                // Purge all unused files.
                for (int i = 0; i < len; i++) {
                    String expectFile = files[i];
                    File cache = owner.getCachedFile(expectFile);
                    File fs[] = new File(owner.activity.getFilesDir(), "EasyList").listFiles();
                    String cacheName = cache == null ? null : cache.getName();
                    if (fs != null) {
                        for (File f : fs) {
                            String name = f.getName();
                            // Only entries matching the expected list name or the current cache
                            // file's name survive; every other entry in the folder is deleted.
                            if (!(name.equals(expectFile) || name.equals(cacheName))) {
                                f.delete();

                                Matcher m = UiUtils.mimeTypeMatcher;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            CrashHandler handler = owner.activity.errorLogger;
            if (handler.hasConsent()) {
                new CrashReporter(handler, "EL_INIT", e).start();
            }
        }
    }
}
