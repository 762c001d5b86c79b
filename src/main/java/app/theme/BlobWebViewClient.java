/*
 * WebView client for the hidden loader view. Requests whose URL ends in the marker suffix get the
 * loader's bundled HTML page instead of a network response, and all other requests use default
 * handling.
 */
package app.theme;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BlobWebViewClient extends WebViewClient {

    public final WebBlobLoader loader;

    public BlobWebViewClient(WebBlobLoader loader) {

        super();

        this.loader = loader;

    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

        return super.onRenderProcessGone(view, detail);

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        try{

            String url = request.getUrl().toString();

            // This is the suffix loadBlob appends, so only the loader's own page loads are
            // replaced. Any exception here falls through to the default.
            if(url.endsWith("?NeonDataBlobDownLoad")){

                return this.loader.buildHtmlResponse();

            }

        } catch (Exception e) {}

        return super.shouldInterceptRequest(view, request);

    }

}
