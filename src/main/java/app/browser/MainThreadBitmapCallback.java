/*
 * Receives a tab bitmap from TabFragment, crops it square on the calling thread, then posts it to
 * the main looper for display. The target must be an ImageViewTarget, since the posted Runnable
 * casts it.
 */
package app.browser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.ui.TabFragment;

public class MainThreadBitmapCallback implements TabFragment.BitmapCallback {
    public MainThreadBitmapCallback(BrowserActivity.TabAdapter processor, BrowserActivity.TabListener target) {
        this.processor = processor;
        this.target = target;
    }

    public final BrowserActivity.TabAdapter processor;
    public final BrowserActivity.TabListener target;

    @Override
    public void onBitmap(Bitmap bitmap) {
        Bitmap bmap = BrowserActivity.TabAdapter.cropToSquare(processor, bitmap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((ImageViewTarget) target).setBitmap(bmap);
            }
        });
    }
}
