/*
 * Receives a uid and a data URI from page script, then on a new thread passes the URI to the
 * owner's loadBlob with the callback registered under that uid.
 */
package app.theme;

import android.webkit.JavascriptInterface;

public class BlobDownloadBridge {

    public final WebBlobLoader owner;

    @JavascriptInterface
    public void dataURI(String uid, String uri) {

        new Thread() {
            @Override
            public void run() {

                super.run();

                owner.loadBlob(uri, owner.pendingCallbacks.get(uid));

            }
        }.start();

    }

    public BlobDownloadBridge(WebBlobLoader owner) {
        this.owner = owner;
    }

}
