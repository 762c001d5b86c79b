package app.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.dralatix.neon.R;
import app.browser.BrowserActivity;
import app.theme.ImageLoader;

/**
 * Base for browser screens. When shown it reattaches its view to the activity's host, and it
 * refreshes the profile icon on show or configuration change.
 */
public abstract class BaseFragment extends ElevatedFragment {
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        loadIcon();
    }

    @Override
    public void onShown(boolean resumed) {
        BrowserActivity browser = getBrowser();
        // System bars are updated only while systemBarsUpdated is false. The flag is then set so
        // later calls skip this.
        if (!browser.systemBarsUpdated) {
            browser.themeManager.updateSystemBars();
            browser.systemBarsUpdated = true;
        }
        getBrowser().viewHost.attach(getView());
        loadIcon();
    }

    public void onIconLoaded(Drawable drawable) {
    }

    public void loadIcon() {
        ImageLoader.decodeAndShow(getBrowser(), getBrowser().profile.icon,
                new ImageLoader.DrawableCallback() {
                    @Override
                    public void onDrawable(Drawable drawable) {
                        // With no avatar drawable, profile id "Z" falls back to the incognito icon
                        // and every other profile to the user icon, unless the fragment has been
                        // detached from the browser meanwhile.
                        if (drawable != null) {
                            onIconLoaded(drawable);
                        } else if (getBrowser() != null) {
                            BaseFragment baseFragment = BaseFragment.this;
                            baseFragment.onIconLoaded(baseFragment.getBrowser().themeManager.getDrawableRes(
                                    "Z".equals(BaseFragment.this.getBrowser().getProfileName())
                                            ? R.drawable.icon_incognito
                                            : R.drawable.icon_user));
                        }
                    }
                });
    }

    /**
     * The cast assumes the host is a BrowserActivity. It returns null once the fragment is
     * detached.
     */
    public BrowserActivity getBrowser() {
        return (BrowserActivity) getActivity();
    }
}
