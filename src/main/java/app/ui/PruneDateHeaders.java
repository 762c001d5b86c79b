/*
 * Runs after rows leave the download list: it scans items for date headers followed by another
 * date header or by the end of the list, then removes them bottom up.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;

/** Removes date headers that no longer have any download below them. */
public class PruneDateHeaders implements Runnable {

  public final DownloadsLayoutManager manager;

  @Override
  public void run() {
    // Position 0 is the list header, so it is rebound after every removal.
    manager.fragment.adapter.notifyItemChanged(0);

    ArrayList<Integer> headers = new ArrayList<>();
    int i = 0;

    while (i < manager.fragment.items.size()) {
      if (DownloadsFragment.isDateHeader(manager.fragment, i) &&
          (i + 1 >= manager.fragment.items.size() || DownloadsFragment.isDateHeader(manager.fragment, i + 1))) {
        headers.add(i);
      }
      i++;
    }

    if (headers.size() > 0) {
      // Removing from the highest position down keeps the remaining collected positions valid;
      // headers at 1 and 4 are removed as 4, then 1.
      Collections.sort(headers, Collections.reverseOrder());
      for (int pos : headers) {
        // headerCount drops with each removal so the row count derived from it stays in step with
        // items.
        manager.fragment.headerCount--;
        // the selected positions below the header move up with it
        manager.fragment.adapter.unbindItem(pos);
        manager.fragment.items.remove(pos);
        manager.fragment.adapter.notifyItemRemoved(pos);
      }
    }
  }

  public PruneDateHeaders(DownloadsLayoutManager manager) {
    this.manager = manager;
  }
}
