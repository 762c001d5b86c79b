/*
 * Scrolls the host's tab list so the tab at position sits centred, then shows the tab switcher,
 * even when no item is visible and no scroll happens.
 */
package app.browser;

import android.view.View;

public class CenterItemTask implements Runnable {
    public final BrowserActivity host;
    public final int position;

    @Override
    public void run() {
        int pos = host.tabLayoutManager.findFirstVisibleItemPosition();
        if (pos > -1) {
            View targetView = host.tabLayoutManager.findViewByPosition(pos);
            if (targetView != null) {
                // The first visible item's width stands in for the target tab's width. For
                // example, a list 1080 wide, an item 600 wide and padding 40 give (480 / 2) - 40 =
                // 200.
                host.tabLayoutManager.scrollToPositionWithOffset(position, ((host.tabsList.getMeasuredWidth()
                        - targetView.getMeasuredWidth()) / 2) - host.tabsList.getPaddingStart());
            }
        }
        host.showTabSwitcher();
    }

    public CenterItemTask(BrowserActivity host, int position) {
        this.host = host;
        this.position = position;
    }
}
