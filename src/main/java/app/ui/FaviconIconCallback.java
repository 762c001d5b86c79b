/*
 * Puts the decoded drawable into a profile row's icon view and passes a null drawable through
 * unchanged, which clears the icon.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import app.theme.ImageLoader;

public class FaviconIconCallback implements ImageLoader.DrawableCallback {
    public final ProfilesFragment.ProfileViewHolder holder;

    @Override
    public void onDrawable(Drawable drawable) {
        holder.profileIcon.setImageDrawable(drawable);
    }

    public FaviconIconCallback(ProfilesFragment.ProfileAdapter adapter, ProfilesFragment.ProfileViewHolder holder) {
        this.holder = holder;
    }
}
