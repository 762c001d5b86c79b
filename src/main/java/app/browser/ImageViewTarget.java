/*
 * Shows a bitmap in one tab view holder's screenshotView. Callers post setBitmap to the main
 * thread because it touches a view.
 */
package app.browser;

import android.graphics.Bitmap;

public class ImageViewTarget implements BrowserActivity.TabListener {
    public final BrowserActivity.TabViewHolder target;

    public ImageViewTarget(BrowserActivity.TabAdapter processor, BrowserActivity.TabViewHolder target) {
        this.target = target;
    }

    public void setBitmap(Bitmap bitmap) {
        this.target.screenshotView.setImageBitmap(bitmap);
    }
}
