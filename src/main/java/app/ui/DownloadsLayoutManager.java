/*
 * Lays the download list out top to bottom and, after each layout, sets the empty-state icon and
 * text for plain or search mode; removals schedule PruneDateHeaders 50 ms later to drop date
 * headers left with no rows.
 */
package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

public class DownloadsLayoutManager extends LinearLayoutManager {

  public final DownloadsFragment fragment;

  @Override
  public void onItemsRemoved(RecyclerView recyclerView, int start, int count) {
    fragment.recyclerView.postDelayed(new PruneDateHeaders(this), 50);
  }

  @Override
  public void onLayoutCompleted(RecyclerView.State state) {
    super.onLayoutCompleted(state);
    if (fragment.searchQuery == null) {
      fragment.emptyIcon.setImageResource(R.drawable.fa_thin_file_arrow_down);
      fragment.emptyText.setText(R.string.dm_nothing);
    } else {
      fragment.emptyIcon.setImageResource(R.drawable.fa_thin_file_magnifying_glass);
      fragment.emptyText.setText(R.string.dm_nothing_q);
    }
    // A count above 1 means at least one row besides the list header and picks bg_full; the header
    // alone gives bg_null.
    fragment.recyclerView.setBackgroundResource(
      (state.getItemCount() > 1 ? R.drawable.bg_full : R.drawable.bg_null));
  }

  public DownloadsLayoutManager(DownloadsFragment fragment, Context context) {
    // Items are not laid out in reverse.
    super(context, VERTICAL, false);
    this.fragment = fragment;
  }
}
