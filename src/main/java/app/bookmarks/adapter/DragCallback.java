/*
 * Lets ItemTouchHelper move rows only vertically and forwards each move to the adapter, which
 * reorders its items.
 */
package app.bookmarks.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder: rows move up and down only, started by the row's handle through
 * BookmarkAdapter.startDrag; every step goes to the adapter's onItemMoved. No swipe.
 */
public class DragCallback extends ItemTouchHelper.Callback {
  public final BookmarkAdapter adapter;

  public DragCallback (final BookmarkAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public int getMovementFlags (@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder) {
    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
  }

  @Override
  public boolean isLongPressDragEnabled () {
    // With long-press dragging off, a drag starts only when code asks the helper for one, and long
    // presses stay free for row selection.
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled () {
    return false;
  }

  @Override
  public boolean onMove (@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder source, @NonNull final RecyclerView.ViewHolder target) {
    adapter.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    // Returning true tells ItemTouchHelper the move was applied, so the drag goes on from the new
    // position.
    return true;
  }

  @Override
  public void onSwiped (@NonNull final RecyclerView.ViewHolder viewHolder, final int direction) {}
}
