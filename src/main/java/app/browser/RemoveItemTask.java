/*
 * Removes the bookmark at position in a fixed order: unbind it, drop it from items, notify the
 * removal at that index, then reset the selection with -1.
 */
package app.browser;

import app.bookmarks.adapter.BookmarkAdapter;

public class RemoveItemTask implements Runnable {
    public final BookmarkAdapter adapter;
    public final int position;

    @Override
    public void run() {
        adapter.unbindItem(position);
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.setSelected(-1, false);
    }

    public RemoveItemTask(BrowserActivity host, BookmarkAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
