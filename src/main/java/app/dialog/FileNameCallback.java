/*
 * Receives the final path from DownloadHelper.saveToDownloads for action 13 and moves to the UI
 * thread, where ToastRunnable reports the result, records the download and closes the menu.
 */
package app.dialog;

import app.theme.DownloadHelper;

public class FileNameCallback implements DownloadHelper.DownloadCallback {
    final PostDownloadRunnable runnable;
    final String fileName;

    public FileNameCallback(PostDownloadRunnable runnable, String fileName) {
        this.runnable = runnable;
        this.fileName = fileName;
    }

    @Override
    public void onComplete(String path) {
        // Skips the UI callback when the menu is no longer attached to an activity.
        if (runnable.thread.menu.getMainActivity() != null) {
            runnable.thread.menu.getMainActivity().runOnUiThread(new ToastRunnable(this,path));
        }
    }
}
