/*
 * Shows a four-column grid of site shortcuts on the home screen. bind gathers link bookmarks from
 * the favorites folder and tops them up to a full last row, first with entries from
 * hitStats.searchHits and then with four built-in sites. It copies the result into displayedApps,
 * which AppsAdapter reads. A tap loads the shortcut's URL in the current tab's web view, and a
 * long press passes its URL, title and timestamp to that tab's showDownloadDialog; both do nothing
 * unless the current fragment is a TabFragment.
 */
package app.home;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.HitDatabase.HitItem;
import app.browser.BrowserActivity;
import app.bookmarks.adapter.BookmarkAdapter;
import app.theme.RuleViewHolder;
import app.theme.ThemeHelper;
import app.ui.ElevatedFragment;
import app.ui.TabFragment;

public class HomeAppsCard extends RuleViewHolder {

    public final AppsAdapter appsAdapter;
    /**
     * Backs the adapter; bind refills it and then calls notifyDataSetChanged.
     */
    public final ArrayList<HitItem> displayedApps = new ArrayList<>();
    /**
     * Fallback shortcuts added in the constructor, taken in list order to fill the last row.
     */
    public final ArrayList<HitItem> defaultApps = new ArrayList<>();

    @Override
    public void bind(Object object) {
        displayedApps.clear();
        // A folder id below 0 means no favorites folder, so only bookmarks of type 2 from an
        // existing folder become shortcuts.
        int folder = activity.bookmarksDb.getFavoritesId(false);
        ArrayList<HitItem> items = new ArrayList<>();
        if (folder > -1) {
            for (BookmarkDatabase.Bookmark bookmark : activity.bookmarksDb.listChildren(folder, false)) {
                if (bookmark.type == 2) {
                    items.add(new HitItem(bookmark.name, bookmark.data, bookmark.timestamp));
                }
            }
        }
        int remainder;
        // With bookmarks, only enough hits to finish the last row are requested: 5 bookmarks give
        // remainder 1, so 3 hits are asked for, and a multiple of four asks for none. With no
        // bookmarks, remainder is 0 and 4 hits are requested.
        if (items.size() != 0) {
            remainder = items.size() % 4;
            if (remainder > 0) {
                items.addAll(activity.hitStats.searchHits(null, 4 - remainder));
            }
        } else {
            remainder = 0;
            items.addAll(activity.hitStats.searchHits(null, 4 - remainder));
        }
        // fill the last row of four with the default apps
        if (items.size() == 0 || (remainder = items.size() % 4) > 0) {
            // remainder is recomputed after the hits, and an empty list short-circuits with
            // remainder 0 and takes up to four defaults. Continuing the example, if only 1 hit
            // came back, the list holds 6, remainder is 2, and 2 defaults bring it to 8.
            for (int i = 0; i < 4 - remainder && i < defaultApps.size(); i++) {
                items.add(defaultApps.get(i));
            }
        }
        displayedApps.addAll(items);
        appsAdapter.notifyDataSetChanged();
    }

    public HomeAppsCard(BrowserActivity activity, BookmarkAdapter adapter, ViewGroup parent) {
        super(activity, adapter, parent, R.layout.element_home_apps);

        // Built with timestamp -1L, which a long press passes on under the unix key.
        defaultApps.add(new HitItem("YouTube", "https://m.youtube.com/", -1L));
        defaultApps.add(new HitItem("Facebook", "https://m.facebook.com/", -1L));
        defaultApps.add(new HitItem("Twitter", "https://mobile.twitter.com/", -1L));
        defaultApps.add(new HitItem("GameSnacks", "https://gamesnacks.com/embed/", -1L));

        RecyclerView appsList = itemView.findViewById(R.id.apps_list);
        // Four columns, matching the row size that bind pads to.
        appsList.setLayoutManager(new GridLayoutManager(activity.getApplicationContext(), 4));
        appsAdapter = new AppsAdapter();
        appsList.setAdapter(appsAdapter);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public AppViewHolder(ViewGroup parent) {
            super(ThemeHelper.inflate(activity, R.layout.element_home_apps_item, parent, false));

            View layout = itemView;

            iconView = layout.findViewById(R.id.icon);
            nameView = layout.findViewById(R.id.name);

            // Resolves the entry from the holder's current adapter position, so a tap follows
            // whatever item is bound at that moment.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElevatedFragment current = adapter.currentFragment();
                    TabFragment tabFragment = current instanceof TabFragment ? (TabFragment) current : null;
                    if (tabFragment != null)
                        tabFragment.webView.loadUrl(displayedApps.get(getBindingAdapterPosition()).url);
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ElevatedFragment current = adapter.currentFragment();
                    TabFragment tabFragment = current instanceof TabFragment ? (TabFragment) current : null;
                    HitItem item = displayedApps.get(getBindingAdapterPosition());
                    if (tabFragment != null) {
                        // The bundle keys url, title and unix carry the shortcut to the tab's
                        // download dialog.
                        Bundle session = new Bundle();
                        session.putString("url", item.url);
                        session.putString("title", item.title);
                        session.putLong("unix", item.unix);
                        tabFragment.showDownloadDialog(session);
                    }
                    // Returns true in every case, consuming the long press even when no tab is
                    // shown.
                    return true;
                }
            });
        }

    }

    public class AppsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder h = (AppViewHolder) holder;
            HitItem item = displayedApps.get(position);

            Uri uri = Uri.parse(item.url);
            // The leading dot lets one suffix test match the bare host and any subdomain but not a
            // longer name: m.youtube.com gives .m.youtube.com and matches .youtube.com, while
            // notyoutube.com does not. A URL without a host yields .null and matches nothing.
            String host = "." + uri.getHost();

            int iconResId;
            if (host.endsWith(".google.com")) {
                iconResId = R.drawable.logo_google;
            } else if (host.endsWith(".youtube.com")) {
                iconResId = R.drawable.logo_youtube;
            } else if (host.endsWith(".facebook.com")) {
                iconResId = R.drawable.logo_facebook;
            } else if (host.endsWith(".twitter.com")) {
                iconResId = R.drawable.logo_twitter;
            } else if (host.endsWith(".gamesnacks.com")) {
                iconResId = R.drawable.logo_gamesnacks;
            } else if (host.endsWith(".bing.com")) {
                iconResId = R.drawable.logo_bing;
            } else if (host.endsWith(".baidu.com")) {
                iconResId = R.drawable.logo_baidu;
            } else if (host.endsWith(".duckduckgo.com")) {
                iconResId = R.drawable.logo_duckduckgo;
            } else if (host.endsWith(".yahoo.com")) {
                iconResId = R.drawable.logo_yahoo;
            } else if (host.endsWith(".yandex.com")) {
                iconResId = R.drawable.logo_yandex;
            } else if (host.endsWith(".ecosia.org")) {
                iconResId = R.drawable.logo_ecosia;
            } else {
                // -1 marks a site with no bundled logo; it falls back to the icon from iconCache
                // or, if there is none, a globe icon.
                iconResId = -1;
            }

            if (iconResId == -1) {
                Bitmap bitmap;
                if ((bitmap = activity.iconCache.getIcon(item.url)) == null) {
                    h.iconView.setImageResource(R.drawable.fa_regular_earth_americas);
                } else {
                    h.iconView.setImageBitmap(bitmap);
                }
            } else {
                h.iconView.setImageResource(iconResId);
            }
            h.nameView.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return displayedApps.size();
        }

    }

}
