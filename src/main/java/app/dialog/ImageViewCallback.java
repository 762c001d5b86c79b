/*
 * Sets a loaded drawable on a profile holder's icon view. A null result is ignored, so the current
 * icon stays. The adapter argument is accepted but not stored.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

import app.theme.ImageLoader;

public class ImageViewCallback implements ImageLoader.DrawableCallback {

    public final ContextMenuFragment.ProfileHolder holder;

    public ImageViewCallback(ContextMenuFragment.ProfileAdapter adapter, ContextMenuFragment.ProfileHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDrawable(Drawable drawable) {
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        }
    }
}
