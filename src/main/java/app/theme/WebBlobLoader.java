/*
 * Turns data: and blob: URIs into a MIME type and bytes for a DataCallback. Data URIs are decoded
 * directly. Blob URIs go to a hidden WebView whose client serves the bundled HTML page, and the
 * JavaScript bridge feeds a resulting data URI back into loadBlob. It does so with the callback
 * found in pendingCallbacks under the key it receives.
 */
package app.theme;

import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatix.neon.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import app.browser.BrowserActivity;

public class WebBlobLoader {

    public final WebView webView;
    public final String html;
    public final WebSettings webSettings;
    public final HashMap<String, DataCallback> pendingCallbacks;

    public WebBlobLoader(BrowserActivity activity) {

        InputStream inputStream = activity.getResources().openRawResource(R.raw.blob);
        this.html = DownloadHelper.readToString(inputStream);

        // Built on the application context. This class never attaches the view to a layout; it
        // only loads pages in it.
        this.webView = new WebView(activity.getApplicationContext());
        this.webSettings = this.webView.getSettings();
        this.pendingCallbacks = new HashMap<>();

        this.webSettings.setAllowFileAccess(true);
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setDomStorageEnabled(true);
        this.webSettings.setSupportMultipleWindows(true);
        this.webSettings.setMediaPlaybackRequiresUserGesture(true);
        this.webSettings.setTextZoom(100);
        this.webSettings.setSupportZoom(true);
        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setDisplayZoomControls(false);

        this.webView.addJavascriptInterface(new BlobDownloadBridge(this), "NEON");
        this.webView.setWebChromeClient(new ConsoleLogClient(this));
        this.webView.setWebViewClient(new BlobWebViewClient(this));

    }

    public WebResourceResponse buildHtmlResponse() {

        // A fresh stream is made on each call, so the page can be served repeatedly. getBytes uses
        // the platform charset, which is declared here as UTF-8.
        return new WebResourceResponse(
                "text/html",
                "UTF-8",
                200,
                "OK",
                null,
                new ByteArrayInputStream(this.html.getBytes()));

    }

    /**
     * Synchronized so that calls from different threads, such as the bridge's worker threads, run
     * one at a time. The callback runs on the calling thread, and a null callback makes this a
     * no-op.
     */
    public synchronized void loadBlob(String uri, DataCallback callback) {

        if(callback != null){

            byte[] data = null;
            String mime = null;

            if(uri != null){

                if(uri.startsWith("data:")){

                    // Index 0 is taken as the MIME type and index 2 as the Base64 payload. A
                    // failed parse gives (null, null), and a bad payload gives (mime, null).
                    String[] array = UiUtils.parseDataUri(uri);

                    if(array != null){

                        try{

                            mime = array[0];
                            data = Base64.decode(array[2], Base64.DEFAULT);

                        }catch (Exception e) {}

                    }

                    callback.onData(mime, data);

                    return;

                }

                if(uri.startsWith("blob:")){

                    this.pendingCallbacks.put(uri, callback);
                    this.webView.loadUrl(uri.substring(5) + "?NeonDataBlobDownLoad");

                    return;

                }

            }

            // A null URI, or any other scheme, gets (null, null).
            callback.onData(null, null);

        }

    }

    public interface DataCallback {

        void onData(String mime, byte[] data);

    }

}
