/*
 * Shows one visited page and routes its gestures to the shared adapter. The constructor wires the
 * listeners once, and bind swaps in the entry, text and icon each time the row is reused. The
 * listeners read entry when tapped, so they always act on the item bound last.
 */
package app.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.bookmarks.HistoryDatabase;
import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import app.theme.RuleViewHolder;
import app.theme.UiUtils;

/**
 * A history row: title, address and time of the visit. A tap loads the address in the tab; while
 * rows are selected, taps toggle the selection. A long press or the side button selects.
 */
public class HistoryItemView extends RuleViewHolder {
  public final ImageView icon;
  public final TextView name;
  public final TextView link;
  public final TextView time;
  /**
   * Null until the first bind, which is why the click listener checks it before opening.
   */
  public HistoryDatabase.HistoryItem entry;

  public HistoryItemView (final BrowserActivity activity, final BookmarkAdapter adapter, final ViewGroup parent) {
    super(activity, adapter, parent, R.layout.element_history_item);
    icon = itemView.findViewById(R.id.icon);
    name = itemView.findViewById(R.id.name);
    link = itemView.findViewById(R.id.link);
    time = itemView.findViewById(R.id.info);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        // While any row is selected, a tap toggles this row instead of opening the page.
        if (adapter.selectedCount() > 0) {
          toggleSelection();
        } else if (entry != null) {
          adapter.openInTab(entry.url);
        }
      }
    });
    final View.OnLongClickListener select = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick (final View view) {
        toggleSelection();
        // Returning true consumes the long press, so no click follows it.
        return true;
      }
    };
    itemView.setOnLongClickListener(select);
    itemView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        toggleSelection();
      }
    });
  }

  @Override
  public void bind (final Object item) {
    if (!(item instanceof HistoryDatabase.HistoryItem)) return;
    entry = (HistoryDatabase.HistoryItem) item;
    // A null or empty title falls back to the address, so the name line is never blank; an entry
    // titled "" shows its url on both lines.
    final boolean titled = entry.title != null && entry.title.length() > 0;
    name.setText(adapter.highlight(titled ? entry.title : entry.url));
    link.setText(adapter.highlight(entry.url));
    time.setText(UiUtils.formatDate("HH:mm", entry.unix));
    // With no icon cache or no stored icon, the globe drawable is set, which also replaces an icon
    // left over from the row's previous item.
    final Bitmap favicon = activity.iconCache == null ? null : activity.iconCache.getIcon(entry.url);
    if (favicon != null) {
      icon.setImageBitmap(favicon);
    } else {
      icon.setImageResource(R.drawable.fa_light_globe);
    }
    // The position is looked up in items, as the holder's own is not settled while it binds.
    itemView.setBackgroundColor(adapter.selected.contains(adapter.items.indexOf(item)) ? activity.themeManager.resolveColorAttr(R.attr.colorSelectBG) : 0);
  }
}
