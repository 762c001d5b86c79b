/*
 * On a background thread, decodes the byte array stored under "bmap" in the Bundle and crops it
 * square with TabAdapter.cropToSquare. It then posts the result to the main looper for the target.
 * Any decode or crop exception leaves the bitmap null, and the target then receives null.
 */
package app.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class BundleBitmapThread extends Thread {
    public BundleBitmapThread(BrowserActivity.TabAdapter processor, Bundle bundle, BrowserActivity.TabListener target) {
        this.processor = processor;
        this.bundle = bundle;
        this.target = target;
    }

    public final BrowserActivity.TabAdapter processor;
    public final Bundle bundle;
    public final BrowserActivity.TabListener target;

    @Override
    public void run() {
        super.run();
        Bitmap bmap = null;

        try {
            byte[] byteArray = bundle.getByteArray("bmap");
            if (byteArray != null) {
                bmap = BrowserActivity.TabAdapter.cropToSquare(processor, BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            }
        } catch (Exception ignore) {
        }

        // The bitmap is copied into a local that is never reassigned, because bmap is reassigned
        // and so cannot be captured by the Runnable.
        Bitmap result = bmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((ImageViewTarget) target).setBitmap(result);
            }
        });
    }
}
