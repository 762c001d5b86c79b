/*
 * Shows a home screen search card whose search area and second button both open the current tab's
 * input frame through openSearch. The second button adds #QR to the app:home target. On each bind
 * it shows the logo of the engine saved under the search-engine preference.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dralatix.neon.R;

import java.util.Locale;

import app.browser.BrowserActivity;
import app.bookmarks.adapter.BookmarkAdapter;
import app.theme.RuleViewHolder;
import app.ui.TabFragment;

public class SearchCard extends RuleViewHolder {

    public SearchCard(BrowserActivity activity, BookmarkAdapter adapter, ViewGroup parent) {
        super(activity, adapter, parent, R.layout.element_home_find);

        itemView.findViewById(R.id.find_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(SearchCard.this, false);
            }
        });
        itemView.findViewById(R.id.find_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(SearchCard.this, true);
            }
        });
    }

    /**
     * Does nothing unless the current fragment is a TabFragment with a tag, which is passed as the
     * first argument to openInputFrame.
     */
    public static void openSearch(SearchCard card, boolean scanQrCode) {
        Fragment fragment = card.adapter.currentFragment();
        // Navigates only from a TabFragment whose tag is set.
        if (fragment instanceof TabFragment && fragment.getTag() != null) {
            card.activity.tabController.openInputFrame(fragment.getTag(), "app:home" + (scanQrCode ? "#QR" : ""), null);
        }
    }

    @Override
    public void bind(Object object) {
        // A missing preference falls back to Google, and lowercasing with Locale.ROOT keeps the
        // match independent of the device language, so Bing and BING both pick the Bing logo.
        String preferredSearchEngine = activity.prefs.get("search-engine");
        if (preferredSearchEngine == null) preferredSearchEngine = "Google";
        preferredSearchEngine = preferredSearchEngine.toLowerCase(Locale.ROOT);

        int logoResId;
        switch (preferredSearchEngine) {
            case "ecosia":
                logoResId = R.drawable.logo_ecosia;
                break;
            case "yandex":
                logoResId = R.drawable.logo_yandex;
                break;
            case "bing":
                logoResId = R.drawable.logo_bing;
                break;
            case "baidu":
                logoResId = R.drawable.logo_baidu;
                break;
            case "yahoo":
                logoResId = R.drawable.logo_yahoo;
                break;
            case "duckduckgo":
                logoResId = R.drawable.logo_duckduckgo;
                break;
            // Covers google and any unrecognised name.
            default:
                logoResId = R.drawable.logo_google;
                break;
        }

        ImageView searchIcon = itemView.findViewById(R.id.find_icon);
        searchIcon.setImageResource(logoResId);
    }

}
