/*
 * Background thread that gives the callback a bitmap of the tab's canvas view. A bitmap already
 * cached in capturedBitmap is returned as is. Otherwise the view is drawn into a new ARGB_8888
 * bitmap of its size, which is cached and returned. Any exception clears the cache and reports
 * null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dralatix.neon.R;

public class ScreenshotThread extends Thread {
    public final TabFragment.BitmapCallback callback;
    public final TabFragment tab;

    @Override
    public void run() {
        super.run();
        Bitmap bitmap = tab.capturedBitmap;
        if (bitmap != null) {
            callback.onBitmap(bitmap);
            return;
        }
        try {
            View canvasView = tab.rootView.findViewById(R.id.canvas);
            // A zero width or height makes createBitmap throw, which lands in the catch and yields
            // null.
            Bitmap snapshot = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
            canvasView.draw(new Canvas(snapshot));
            this.tab.capturedBitmap = snapshot;
            callback.onBitmap(snapshot);
        } catch (Exception e) {
            this.tab.capturedBitmap = null;
            callback.onBitmap(null);
        }
    }

    public ScreenshotThread(TabFragment tabFragment, TabFragment.BitmapCallback bitmapCallback) {
        tab = tabFragment;
        callback = bitmapCallback;
    }
}
