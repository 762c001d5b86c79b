/*
 * Final UI step for an image saved to Downloads. It shows a success or failure toast, records the
 * download in downloadsDb on success, and closes the menu in either case.
 */
package app.dialog;

import com.dralatix.neon.R;

/**
 * A null saved path means the save failed.
 */
public class ToastRunnable implements Runnable {
    private final FileNameCallback callback;
    private final String path;

    public ToastRunnable(FileNameCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        callback.runnable.thread.menu.getMainActivity().settings.showToastResource(path != null ? R.string.cmenu_img_downloaded : R.string.cmenu_img_fail);
        if (path != null) {
            // Data URIs are recorded only as "data:" rather than the whole encoded payload, while
            // network images keep their source url.
            callback.runnable.thread.menu.getMainActivity().downloadsDb.insertDownload(callback.fileName, callback.runnable.mime,
                    !callback.runnable.thread.menu.src.startsWith("data:") ? callback.runnable.thread.menu.src : "data:",
                    callback.runnable.thread.menu.source.getHost(), null, null, path);
        }
        callback.runnable.thread.menu.closeMenu();
    }
}
