/*
 * Handles clicks on the downloads screen, with the action chosen by kind. Kinds 0 to 2 go back, 3
 * opens the find bar, and 4 clears the search text. Any other kind selects every download entry,
 * or calls consumeBack when all entries are already selected.
 */
package app.ui;

import android.view.View;

import app.bookmarks.DownloadDatabase;

public final class PageClickListener implements View.OnClickListener {
    public final int kind;
    public final DownloadsFragment owner;

    public PageClickListener(DownloadsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        DownloadsFragment fragment;
        switch (kind) {
            case 0:
                fragment = this.owner;
                fragment.getBrowser().onBackPressed();
                return;
            case 1:
                fragment = this.owner;
                fragment.getBrowser().onBackPressed();
                return;
            case 2:
                fragment = this.owner;
                fragment.getBrowser().onBackPressed();
                return;
            case 3:
                fragment = owner;
                // The toolbar and selection bar are hidden so only the find bar shows. searchPending
                // is set before the keyboard opens on the search field.
                fragment.toolBar.setVisibility(View.GONE);
                fragment.pickBar.setVisibility(View.GONE);
                fragment.findBar.setVisibility(View.VISIBLE);
                fragment.searchPending = true;
                fragment.getBrowser().settings.showKeyboard(fragment.searchInput, true);
                return;
            case 4:
                owner.searchInput.setText("");
                return;
            default:
                fragment = owner;
                if (!fragment.allSelected()) {
                    // Only DownloadItem rows are added, by their position in items. The contains
                    // check keeps an index from being added twice.
                    for (int i = 0; i < fragment.items.size(); i++) {
                        if (fragment.items.get(i) instanceof DownloadDatabase.DownloadItem && !fragment.adapter.selected.contains(i)) {
                            fragment.adapter.selected.add(i);
                        }
                    }
                    // The pick header and adapter are refreshed after the loop, so the count and
                    // checked rows both reflect the full selection.
                    fragment.updatePickHeader();
                    fragment.refreshAdapter();
                } else {
                    // When every entry is already selected, the tap goes to consumeBack instead of
                    // selecting again.
                    fragment.consumeBack();
                }
        }
    }
}
