/*
 * Click handler for the history screen's bars, where the action code picks the effect: 0 to 2
 * press back, 3 opens the find bar, 4 clears the search and any other code toggles select all.
 */
package app.ui;

import android.view.View;

import app.bookmarks.HistoryDatabase;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final HistoryFragment owner;

    public ToolbarClickListener(HistoryFragment hf, int act) {
        this.action = act;
        this.owner = hf;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default:
                // Select all adds the index of each history row not yet selected and skips
                // headers; when all are already selected, consumeBack clears the selection
                // instead.
                if (!owner.allSelected()) {
                    for (int i = 0; i < owner.items.size(); i++) {
                        if (owner.items.get(i) instanceof HistoryDatabase.HistoryItem && !owner.adapter.selected.contains(i)) {
                            owner.adapter.selected.add(i);
                        }
                    }
                    owner.updateSelectionCount();
                    owner.notifyAdapterChanged();
                } else {
                    owner.consumeBack();
                }
                break;
            case 0:
            case 1:
            case 2:
                owner.getBrowser().onBackPressed();
                break;

            case 3:
                owner.toolBar.setVisibility(View.GONE);
                owner.pickBar.setVisibility(View.GONE);
                owner.findBar.setVisibility(View.VISIBLE);
                owner.getBrowser().settings.showKeyboard(owner.searchInput, true);
                break;
            case 4:
                // Clearing the text goes through the search TextWatcher, which sets query to null,
                // hides the clear button and reloads from the start.
                owner.searchInput.setText("");
                break;
        }
    }
}
