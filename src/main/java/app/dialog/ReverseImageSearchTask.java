package app.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.dralatix.neon.R;

import app.theme.TabController;
import app.theme.UiUtils;

import n3.b0_2;
import n3.c0_2;
import n3.u_2;
import n3.v;
import n3.y_2;

/**
 * Runs the reverse image search off the UI thread and posts the outcome back to it. A Thread can
 * only be started once, so each search needs a new instance.
 */
public class ReverseImageSearchTask extends Thread {

    public final ContextMenuFragment owner;

    public ReverseImageSearchTask(ContextMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();

        y_2 request = null;
        // A non-null result is read as a data URI split into media type, encoding and payload, at
        // indexes 0, 1 and 2.
        String[] data = UiUtils.parseDataUri(owner.src);

        if (data != null) {
            // data URI: upload the decoded image bytes as a multipart form
            if (data[1].equals("base64")) {
                String type = UiUtils.getMimeType(data[0], "image/jpeg");
                byte[] bytes = Base64.decode(data[2], Base64.DEFAULT);

                if (type != null && bytes != null) {
                    y_2.a_2 builder = new y_2.a_2();
                    builder.f("https://www.google.com/searchbyimage/upload");
                    builder.c("User-Agent", owner.source.getUserAgent());

                    v.a_2 data2 = new v.a_2();
                    data2.c(v.g);
                    // The file name comes from the media type, e.g. "image/png" gives "image.png".
                    data2.a("encoded_image",
                            "image." + data[0].replace("image/", ""),
                            b0_2.c(bytes, u_2.a(type))
                    );

                    builder.e(data2.b());
                    request = builder.b();
                }
            }
        } else {
            // plain URL: let the search service fetch the image itself
            y_2.a_2 builder = new y_2.a_2();
            // Uri.encode escapes the whole source, so its own '&' and '?' cannot split the outer
            // query string.
            builder.f("https://www.google.com/searchbyimage?image_url=" + Uri.encode(owner.src));
            builder.c("User-Agent", owner.source.getUserAgent());

            request = builder.b();
        }

        String url = null;

        if (request != null) {
            try {
                c0_2 response = ((r3.d_2) owner.getMainActivity().httpClient.a(request)).e();

                // A 200 counts only when the string read from the response contains "/search?".
                // Anything else, including any exception, leaves url null.
                if (response.q == 200) {
                    String verify = response.n.b.j;

                    if (verify.contains("/search?")) {
                        response.close();
                        url = verify;
                    }
                }

            } catch (Exception ignored) { }
        }

        // Nothing is posted when getMainActivity() returns null, so neither a tab nor the toast
        // appears and the menu stays open.
        if (owner.getMainActivity() != null) {
            final String finalUrl = url;

            owner.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalUrl != null) {
                        TabController controller = owner.getMainActivity().tabController;
                        Bundle args = new Bundle();

                        args.putString("url", finalUrl);
                        args.putString("via", owner.source.getVia());

                        controller.dispatchTransaction(args);
                    } else {
                        owner.getMainActivity().settings.showToastResource(R.string.cmenu_img_fail);
                    }

                    // The menu closes after both success and failure.
                    owner.closeMenu();
                }
            });
        }
    }
}
