/*
 * Shows a loaded favicon in the tab's proxy icon view, or the glossy globe icon when loading gave
 * no drawable; the bytes and string from the loader are not used.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.dralatix.neon.R;
import app.theme.ImageLoader;

public class FaviconCallback implements ImageLoader.LoadCallback {
    public final TabFragment tab;

    @Override
    public void onLoaded(Drawable drawable, byte[] bytes, String str) {
        if (drawable != null) {
            tab.proxyIconView.setImageDrawable(drawable);
        } else {
            tab.proxyIconView.setImageResource(R.drawable.icon_globe_glossy);
        }
    }

    public FaviconCallback(TabFragment tabFragment) {
        tab = tabFragment;
    }
}
