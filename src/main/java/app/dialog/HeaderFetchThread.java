/*
 * Probes the link with a GET on a background thread to learn its Content-Disposition, Content-Type
 * and Content-Length. On the UI thread it then hands these, together with host, url and user
 * agent, to the activity's startDownload and closes the menu. Non-web urls and failed requests
 * skip the probe, so the download starts with null headers and a length of 0.
 */
package app.dialog;

import android.os.Bundle;

import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public class HeaderFetchThread extends Thread {
    private final ContextMenuFragment menu;

    public HeaderFetchThread(ContextMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        super.run();
        String contentDisposition = null;
        String mimetype = null;
        String contentLength = null;
        // Only urls the tab controller accepts as web urls are requested.
        if (menu.getMainActivity().tabController.isWebUrl(menu.url)) {
            try {
                Response response = menu.getMainActivity().httpClient.newCall(new Request.Builder().url(menu.url).build()).execute();
                // Headers from responses other than 200 are ignored.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    contentDisposition = response.header("Content-Disposition");
                    try {
                        contentLength = response.header("Content-Length");
                        mimetype = response.header("Content-Type");
                    } catch (Exception ignored1) {
                    }
                }
                response.close();
            } catch (Exception ignored) {
            }
        }
        if (menu.getMainActivity() != null) {
            // Effectively final copies, needed so the anonymous Runnable can capture them.
            String finalDisposition = contentDisposition;
            String finalType = mimetype;
            String finalLength = contentLength;
            menu.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("host", menu.source.getHost());
                    data.putString("url", menu.url);
                    data.putString("userAgent", menu.source.getUserAgent());
                    data.putString("contentDisposition", finalDisposition);
                    data.putString("mimetype", finalType);
                    // A missing Content-Length becomes 0, while a value such as "2048" becomes
                    // 2048L.
                    data.putLong("contentLength", finalLength == null ? 0L : Long.parseLong(finalLength));
                    menu.getMainActivity().startDownload(data);
                    menu.closeMenu();
                }
            });
        }
    }
}
