/*
 * Runs on the UI thread after DownloadThread and acts on the temp file according to the action.
 * Action 11 puts a FileProvider content URI on the clipboard, 12 shares the file, and 13 copies it
 * into Downloads. A successful 13 leaves the menu open, because FileNameCallback and ToastRunnable
 * close it once the save finishes. Every other outcome, including a failed fetch, closes it here.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.core.content.FileProvider;

import com.dralatix.neon.R;

import java.io.File;

public class PostDownloadRunnable implements Runnable {
    final DownloadThread thread;
    private final boolean saved;
    private final File file;
    final String mime;

    public PostDownloadRunnable(DownloadThread thread, boolean saved, File file, String mime) {
        this.thread = thread;
        this.saved = saved;
        this.file = file;
        this.mime = mime;
    }

    public void run() {
        if (saved) {
            switch (thread.action) {
                case 11:
                    Context context = thread.menu.getMainActivity().getApplicationContext();
                    try {
                        // The authority is the package name plus ".provider". Errors from the
                        // clipboard are swallowed, and the copied toast still shows.
                        ClipData clipData = ClipData.newUri(context.getContentResolver(), "Image", FileProvider.getUriForFile(context,context.getPackageName() + ".provider",file));
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(clipData);
                    } catch (Exception ignored){}
                    thread.menu.getMainActivity().settings.showToastResource(R.string.cmenu_img_copied);
                    break;
                case 12:
                    try {
                        thread.menu.getMainActivity().fileHelper.shareFile(null, null, mime, file.getAbsolutePath());
                    } catch (Exception e) {
                        thread.menu.getMainActivity().settings.showToastResource(R.string.dm_cant_share);
                    }
                    break;
                case 13:
                    // Builds the visible name from the title, or "Image" when there is none, plus
                    // the subtype. For example, title "Cat" with image/png gives "Cat.png".
                    String name = (thread.menu.title != null ? thread.menu.title : "Image") + "." + mime.replace("image/", "");
                    thread.menu.getMainActivity().fileHelper.saveToDownloads(file, name, mime, new FileNameCallback(this, name));
                    break;
            }
        } else {
            thread.menu.getMainActivity().settings.showToastResource(R.string.cmenu_img_fail);
        }
        if (!saved || thread.action != 13) {
            thread.menu.closeMenu();
        }
    }
}
