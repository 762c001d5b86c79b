/*
 * Swaps a profile row's icon for a decoded drawable, and keeps the placeholder set at bind time
 * when the drawable is null.
 */
package app.menu;

import android.graphics.drawable.Drawable;

import app.theme.ImageLoader;

public class ProfileIconCallback implements ImageLoader.DrawableCallback {

    public final ProfilesPopup.ProfileViewHolder holder;

    public ProfileIconCallback(ProfilesPopup.ProfileAdapter parent, ProfilesPopup.ProfileViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDrawable(Drawable img) {
        if (img != null) {
            this.holder.icon.setImageDrawable(img);
        }
    }

}
