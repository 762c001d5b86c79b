/*
 * Replaces a proxy row's placeholder icon with the loaded image when one arrives, and ignores the
 * raw bytes and URL also passed to onLoaded.
 */
package app.menu;

import android.graphics.drawable.Drawable;

import app.theme.ImageLoader;

public class ProxyIconCallback implements ImageLoader.LoadCallback {

    public final ProxyPopup.ProxyViewHolder holder;

    public ProxyIconCallback(ProxyPopup.ProxyAdapter parent, ProxyPopup.ProxyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(Drawable image, byte[] resource, String url) {
        if (image != null) {
            this.holder.icon.setImageDrawable(image);
        }
    }
}
