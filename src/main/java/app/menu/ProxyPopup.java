/*
 * Shows a fixed-width popup listing the activity's proxy entries plus a disconnect button, and the
 * constructor displays it at the anchor's end edge. Picking a row dismisses the popup and binds
 * that entry and detailPanel to the activity's proxyController. It then clears the proxy when the
 * entry's code is null, or searches by that code otherwise. The disconnect button needs a long
 * press: a tap only shows a toast, while a long press binds null and clears the proxy.
 */
package app.menu;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.browser.BrowserActivity;
import app.theme.ProxyController.ProxyEntry;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

public class ProxyPopup {

    public final PopupWindow popup;
    public final ArrayList<ProxyEntry> proxies;
    public final BrowserActivity activity;
    public final View detailPanel;

    public ProxyPopup(BrowserActivity context, View anchor, View detailPanel) {
        this.proxies = new ArrayList<>();
        this.activity = context;
        // The stored detailPanel is not the view the popup is shown at. It is the view passed to
        // proxyController.bindViews.
        this.detailPanel = detailPanel;

        // Entries are copied once, at construction. A null proxyEntries gives an empty list.
        if (activity.proxyEntries != null) {
            proxies.addAll(activity.proxyEntries);
        }

        ViewGroup inner = (ViewGroup) ThemeHelper.inflateWithInflater(activity, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.menu_proxy, null, false);
        this.popup = new PopupWindow(inner);

        RecyclerView listView = inner.findViewById(R.id.proxy_list);
        listView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext()));
        listView.setAdapter(new ProxyAdapter());

        View disconnect = inner.findViewById(R.id.proxy_disconnect);
        // The button is dimmed to 0.25 alpha when no proxy URL is active and shown at 0.9
        // otherwise, and it responds in either state.
        disconnect.setAlpha(context.proxyController.activeProxyUrl == null ? 0.250f : 0.9f);

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.settings.showToastResource(R.string.direct_connection);
            }
        });

        disconnect.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup.dismiss();
                // The views are rebound with a null entry before clearProxy runs.
                activity.proxyController.bindViews(null, ProxyPopup.this.detailPanel);
                activity.proxyController.clearProxy();
                // Returning true consumes the long press, so the tap toast does not also show.
                return true;
            }
        });

        inner.setClipToOutline(true);
        inner.measure(0, 0);

        // Width is fixed at 200 dp, and the height is the content's natural height from the
        // unspecified measure above.
        this.popup.setWidth((int) UiUtils.dpToPx(200, context.getApplicationContext()));
        this.popup.setHeight(inner.getMeasuredHeight());
        this.popup.setElevation(10);
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.popup.setOverlapAnchor(true);
        }

        final int padding = (int) context.getApplicationContext().getResources().getDimension(R.dimen.global_padding_full);
        // Starting from the end-aligned position, the popup is offset by -padding horizontally and
        // by padding vertically.
        this.popup.showAsDropDown(anchor, -padding, padding, Gravity.END);
    }

    public class ProxyAdapter extends RecyclerView.Adapter<ProxyViewHolder> {

        @Override
        public ProxyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProxyViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ProxyViewHolder holder, int position) {
            ProxyEntry current = proxies.get(position);
            // The globe icon is set on every bind, so a recycled holder does not keep a previous
            // entry's image when this entry has no icon.
            holder.icon.setImageResource(R.drawable.icon_globe_glossy);

            if (current.icon != null) {
                // ProxyIconCallback replaces the globe only when the load produces an image.
                activity.imageLoader.loadImage(current.icon, new ProxyIconCallback(this, holder));
            }

            holder.title.setText(current.name);
        }

        @Override
        public int getItemCount() {
            return proxies.size();
        }
    }

    public class ProxyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        public ProxyViewHolder(ViewGroup parent) {
            super(ThemeHelper.inflate(activity, R.layout.element_menu_proxy_item, parent, false));
            this.icon = itemView.findViewById(R.id.image);
            this.title = itemView.findViewById(R.id.title);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxyPopup parent = getOwner();
                    // The position is read at tap time, so it indexes the list as this row
                    // currently shows it.
                    ProxyEntry current = parent.proxies.get(getBindingAdapterPosition());
                    String proxy = current.code;
                    parent.popup.dismiss();
                    // detailPanel here is the outer field, not a view of this row.
                    activity.proxyController.bindViews(current, detailPanel);

                    // An entry with a null code clears the proxy rather than searching.
                    if (proxy == null) {
                        activity.proxyController.clearProxy();
                    } else {
                        activity.proxyController.searchProxy(proxy, null);
                    }
                }
            });
        }

        final ProxyPopup getOwner() {
            return ProxyPopup.this;
        }

    }
}
