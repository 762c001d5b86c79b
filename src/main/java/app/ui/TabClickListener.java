/*
 * Handles clicks on the bookmarks screen, with the action chosen by kind. Kinds 0 to 2 go back.
 * Kind 3 swaps the toolbar and selection bar for the find bar and opens the keyboard on the search
 * field, and kind 4 clears the search text. Any other kind selects every bookmark, or calls
 * consumeBack when all are already selected.
 */
package app.ui;

import android.view.View;

import app.bookmarks.BookmarkDatabase;

public final class TabClickListener implements View.OnClickListener {
    public final int kind;
    public final BookmarkFragment owner;

    public TabClickListener(BookmarkFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BookmarkFragment fragment;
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
                fragment = this.owner;
                fragment.toolBar.setVisibility(View.GONE);
                fragment.pickBar.setVisibility(View.GONE);
                fragment.findBar.setVisibility(View.VISIBLE);
                fragment.getBrowser().settings.showKeyboard(fragment.searchInput, true);
                return;
            case 4:
                this.owner.searchInput.setText("");
                return;
            default:
                fragment = this.owner;
                // Only Bookmark rows are added, by their position in items, and indexes already
                // selected are skipped so none is added twice.
                if (!fragment.allSelected()) {
                    for (int i = 0; i < fragment.items.size(); i++) {
                        if (fragment.items.get(i) instanceof BookmarkDatabase.Bookmark && !fragment.adapter.selected.contains(i)) {
                            fragment.adapter.selected.add(i);
                        }
                    }
                    // The count and the list are refreshed after the loop, so both show the full
                    // selection at once.
                    fragment.updateSelectionCount();
                    fragment.notifyDataChanged();
                } else {
                    fragment.consumeBack();
                }
        }
    }
}
