/*
 * Background thread that runs a reverse image search for the owning context menu's image source. A
 * base64 data URI is decoded and uploaded as a multipart form. Any other source is sent as an
 * encoded image_url query. The request runs synchronously on the host's HTTP client. A 200
 * response whose final URL contains "/search?" opens that URL through the tab controller on the UI
 * thread. Otherwise a failure toast is shown. The menu is closed either way.
 */
package app.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.dralatix.neon.R;

import java.net.HttpURLConnection;

import app.theme.TabController;
import app.theme.UiUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReverseImageSearchTask extends Thread {

    public final ContextMenuFragment owner;

    public ReverseImageSearchTask(ContextMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();

        Request request = null;
        // A non-null result is used as three parts: index 0 is the MIME type, index 1 is the
        // encoding and index 2 is the payload.
        String[] data = UiUtils.parseDataUri(owner.src);

        if (data != null) {
            // data URI: upload the decoded image bytes as a multipart form
            if (data[1].equals("base64")) {
                // The second argument is passed as the fallback type.
                String type = UiUtils.getMimeType(data[0], "image/jpeg");
                byte[] bytes = Base64.decode(data[2], Base64.DEFAULT);

                if (type != null && bytes != null) {
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://www.google.com/searchbyimage/upload");
                    builder.header("User-Agent", owner.source.getUserAgent());

                    MultipartBody.Builder form = new MultipartBody.Builder();
                    form.setType(MultipartBody.FORM);
                    // The file name comes from the MIME type, so "image/png" becomes "image.png".
                    form.addFormDataPart("encoded_image",
                            "image." + data[0].replace("image/", ""),
                            RequestBody.create(bytes, MediaType.get(type))
                    );

                    builder.post(form.build());
                    request = builder.build();
                }
            }
        } else {
            // plain URL: let the search service fetch the image itself
            Request.Builder builder = new Request.Builder();
            // Uri.encode escapes the whole source, including its slashes, so it forms a single
            // query value.
            builder.url("https://www.google.com/searchbyimage?image_url=" + Uri.encode(owner.src));
            builder.header("User-Agent", owner.source.getUserAgent());

            request = builder.build();
        }

        String url = null;

        if (request != null) {
            try {
                Response response = owner.getMainActivity().httpClient.newCall(request).execute();

                // response.request() is the last request after any redirects, so verify is the URL
                // actually reached.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String verify = response.request().url().toString();

                    if (verify.contains("/search?")) {
                        url = verify;
                    }
                }
                // Closing releases the connection. Any exception from the call leaves url null,
                // which leads to the toast.
                response.close();

            } catch (Exception ignored) { }
        }

        // If no main activity is returned, nothing is posted, so neither the tab nor the toast
        // appears and the menu is not closed.
        if (owner.getMainActivity() != null) {
            final String finalUrl = url;

            owner.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalUrl != null) {
                        TabController controller = owner.getMainActivity().tabController;
                        Bundle args = new Bundle();

                        args.putString("url", finalUrl);
                        // The owner's referrer is passed as "via" together with the result URL in
                        // the transaction arguments.
                        args.putString("via", owner.source.getReferrer());

                        controller.dispatchTransaction(args);
                    } else {
                        owner.getMainActivity().settings.showToastResource(R.string.cmenu_img_fail);
                    }

                    // Runs on both the success path and the failure path, after the tab is opened
                    // or the toast is shown.
                    owner.closeMenu();
                }
            });
        }
    }
}
