/*
 * Sizes a spacer in the home logo card from the current tab's web view each time the card is
 * bound.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;

import com.dralatix.neon.R;

import app.browser.BrowserActivity;
import app.bookmarks.adapter.BookmarkAdapter;
import app.theme.RuleViewHolder;
import app.theme.UiUtils;
import app.ui.ElevatedFragment;
import app.ui.TabFragment;

public class LogoCard extends RuleViewHolder {

    @Override
    public void bind(Object object) {
        ElevatedFragment fragment = adapter.currentFragment();
        View space = itemView.findViewById(R.id.space);

        // Only a TabFragment has a web view to measure; for any other fragment the spacer keeps
        // its previous minimum height.
        if (fragment instanceof TabFragment) {
            int webViewMeasuredHeight = ((TabFragment)fragment).webView.getMeasuredHeight();
            space.setMinimumHeight((int) UiUtils.percentOf(webViewMeasuredHeight, 15));
        }
    }

    public LogoCard(BrowserActivity activity, BookmarkAdapter adapter, ViewGroup parent) {
        super(activity, adapter, parent, R.layout.element_home_logo);
    }

}
