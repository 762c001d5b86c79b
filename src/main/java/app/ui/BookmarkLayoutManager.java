/*
 * After each layout pass, sets the fragment's empty-state icon and text to the folder or search
 * variant, depending on whether a query is active, and switches the list background by item count.
 * It writes the fragment's public view fields directly, so those views must exist before the first
 * layout.
 */
package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

public class BookmarkLayoutManager extends LinearLayoutManager {
  private final BookmarkFragment fragment;

  public BookmarkLayoutManager (final BookmarkFragment fragment, final Context context) {
    super(context, VERTICAL, false);
    this.fragment = fragment;
  }

  //////////////////////////////////////////////////////////////

  @Override
  public void onLayoutCompleted (final RecyclerView.State state) {
    super.onLayoutCompleted(state);
    if (fragment.searchQuery == null) {
      fragment.emptyIcon.setImageResource(R.drawable.fa_thin_folder_bookmark);
      fragment.emptyText.setText(R.string.bm_nothing);
    } else {
      fragment.emptyIcon.setImageResource(R.drawable.fa_thin_folder_magnifying_glass);
      fragment.emptyText.setText(R.string.bm_nothing_q);
    }
    // A count of 1 is the head row alone in folder view, but a single result in search view; both
    // get bg_null.
    fragment.bookmarkList.setBackgroundResource(state.getItemCount() > 1 ? R.drawable.bg_full : R.drawable.bg_null);
  }
}
