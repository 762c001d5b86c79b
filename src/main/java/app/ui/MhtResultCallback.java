/*
 * Receives the result of copying a saved MHT page into downloads and reports it. The loading
 * indicator is swapped back to the icon in both cases. A non-null saved path is also recorded in
 * the downloads database under the tab title plus ".mht", and then a done or fail toast is shown.
 */
package app.ui;

import android.view.View;

import com.dralatix.neon.R;
import app.theme.DownloadHelper;
import app.theme.UiUtils;

public class MhtResultCallback implements DownloadHelper.DownloadCallback {
    public final MhtSaveCallback saver;

    @Override
    public void onComplete(String savedFile) {
        // Views and the toast are touched only through runOnUiThread, whatever thread delivers the
        // result.
        saver.fragment.getBrowser().runOnUiThread(new Runnable() {
            public void run() {
                saver.fragment.loveIcon.setVisibility(View.VISIBLE);
                saver.fragment.loveProgress.setVisibility(View.GONE);
                UiUtils uiUtils;
                int messageRes;
                // A null savedFile is the failure case, so only a success adds a database row.
                if (savedFile != null) {
                    saver.fragment.getBrowser().downloadsDb.insertDownload(saver.fragment.getTabTitle() + ".mht", "multipart/related",
                            saver.fragment.getCurrentUrl(), saver.fragment.getHostTitle(), null, null, savedFile);
                    uiUtils = saver.fragment.getBrowser().settings;
                    messageRes = R.string.tab_mht_done;
                } else {
                    uiUtils = saver.fragment.getBrowser().settings;
                    messageRes = R.string.tab_mht_fail;
                }
                uiUtils.showToastResource(messageRes);
            }
        });
    }

    public MhtResultCallback(MhtSaveCallback mhtSaveCallback) {
        saver = mhtSaveCallback;
    }
}
