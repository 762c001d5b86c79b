/*
 * Fills a header row from a Bundle: a stored time is shown as a full weekday date, and a time of 0
 * shows the downloading label instead.
 */
package app.views;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import app.theme.RuleViewHolder;
import app.theme.UiUtils;

/**
 * Date header of the history and downloads lists, from a Bundle with "unix" (seconds). 0 heads
 * the unfinished downloads.
 */
public class DateHeaderView extends RuleViewHolder {

  public DateHeaderView (final BrowserActivity activity, final BookmarkAdapter adapter, final ViewGroup parent) {
    super(activity, adapter, parent, R.layout.element_history_date);
  }

  @Override
  public void bind (final Object item) {
    // Items of any other type leave the row unchanged, and the layout's root view must be a
    // TextView for the casts below.
    if (!(item instanceof Bundle)) return;
    // A missing key also reads as 0, so such a Bundle heads the downloads too.
    final long unix = ((Bundle) item).getLong("unix", 0);
    if (unix == 0) {
      ((TextView) itemView).setText(R.string.dm_downloading);
    } else {
      ((TextView) itemView).setText(UiUtils.formatDate("EEEE, d MMMM yyyy", unix));
    }
  }
}
