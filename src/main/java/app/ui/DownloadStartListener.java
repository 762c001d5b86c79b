/*
 * When the tab's WebView starts a download, refreshes the address bar, packs the request details
 * and the tab's host title into a Bundle, and passes it to the browser's startDownload. Half a
 * second later, a CloseEmptyTabRunnable checks whether the tab is left blank and closes it.
 */
package app.ui;

import android.os.Bundle;
import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final TabFragment fragment;

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        TabFragment tab = fragment;
        tab.webView.postDelayed(new CloseEmptyTabRunnable(tab), 500L);
        tab.updateAddressBar(tab.getCurrentUrl());
        Bundle data = new Bundle();
        data.putString("host", tab.getHostTitle());
        data.putString("url", url);
        data.putString("userAgent", userAgent);
        data.putString("contentDisposition", contentDisposition);
        data.putString("mimetype", mimeType);
        data.putLong("contentLength", contentLength);
        tab.getBrowser().startDownload(data);
    }

    public DownloadStartListener(TabFragment fragment) {
        this.fragment = fragment;
    }
}
