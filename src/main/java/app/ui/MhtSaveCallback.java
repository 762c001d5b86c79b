/*
 * Ignores the value it receives and asks the file helper to save file into downloads, named after
 * the tab title with ".mht" and typed multipart/related. MhtResultCallback handles the outcome.
 */
package app.ui;

import android.webkit.ValueCallback;

import java.io.File;

public class MhtSaveCallback implements ValueCallback {
    public final TabFragment fragment;
    public final File file;

    @Override
    public void onReceiveValue(Object o) {
        fragment.getBrowser().fileHelper.saveToDownloads(file, fragment.getTabTitle() + ".mht",
                "multipart/related", new MhtResultCallback(this));
    }

    public MhtSaveCallback(TabFragment tabFragment, File file) {
        fragment = tabFragment;
        this.file = file;
    }
}
