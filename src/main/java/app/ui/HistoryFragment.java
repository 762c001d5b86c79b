/*
 * Shows browsing history as a paged list with a date header before each new day, loaded 20 rows at
 * a time from the history table. Typing in the search box sets query and reloads from the start,
 * and reaching the bottom of the list loads the next page. Selecting rows switches to the pick
 * bar, where a confirm dialog deletes the chosen rows from the list and the database. After any
 * removal, the layout manager schedules PruneHeadersRunnable, which drops date headers left with
 * no rows under them. items mixes Bundle headers and HistoryItem rows, and dateHeaderCount tracks
 * how many headers it holds.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import app.bookmarks.adapter.BookmarkAdapter;
import app.bookmarks.HistoryDatabase;
import androidx.collection.ArrayMap;
import app.dialog.ConfirmDialog;
import app.menu.ProfilesPopup;
import app.host.ActionRegistry;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.theme.WebViewDataMigrator;
import app.views.DateHeaderView;
import app.views.HistoryItemView;

public class HistoryFragment extends BaseFragment {
    public ImageView profileIcon;
    public ImageView emptyIcon;
    public TextView emptyText;
    public View toolBar;
    public View findBar;
    public View pickBar;
    public RecyclerView recycler;
    public LinearLayoutManager layoutManager;
    public BookmarkAdapter adapter;
    public BackgroundColorSpan highlightSpan;
    /**
     * Adapter positions index this list directly; each entry is either a Bundle with type
     * history_date or a HistoryDatabase.HistoryItem.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public EditText searchInput;
    public View searchClear;
    public TextView pickCount;
    public ImageView pickTotal;
    /**
     * Set while a page load is queued, so that more scroll events at the bottom cannot queue a
     * second load.
     */
    public boolean loadingMore = false;
    /**
     * Trimmed search text, or null when the box is empty or holds only spaces; it selects the SQL,
     * the bars shown and the highlighting.
     */
    public String query = null;
    /**
     * Number of header Bundles in items; subtracting it from items.size() gives the number of
     * rows, which is used as the next SQL OFFSET and in allSelected.
     */
    public int dateHeaderCount = 0;
    /**
     * yyyyMMdd of the last row added; it is kept between pages, so a page that continues the same
     * day adds no second header.
     */
    public String lastDate = null;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Only the colour of this span is reused; highlight makes a new span for each match.
        highlightSpan = new BackgroundColorSpan(getBrowser().themeManager.resolveColorAttr(com.dralatix.neon.R.attr.colorHighlight));
        profileIcon = v.findViewById(com.dralatix.neon.R.id.profile_icon);
        v.findViewById(com.dralatix.neon.R.id.tool_back).setOnClickListener(new ToolbarClickListener(this, 0));
        v.findViewById(com.dralatix.neon.R.id.find_back).setOnClickListener(new ToolbarClickListener(this, 1));
        v.findViewById(com.dralatix.neon.R.id.pick_back).setOnClickListener(new ToolbarClickListener(this, 2));
        toolBar = v.findViewById(com.dralatix.neon.R.id.tool_bar);
        findBar = v.findViewById(com.dralatix.neon.R.id.find_bar);
        pickBar = v.findViewById(com.dralatix.neon.R.id.pick_bar);
        pickCount = v.findViewById(com.dralatix.neon.R.id.pick_count);
        pickTotal = v.findViewById(com.dralatix.neon.R.id.pick_total);
        v.findViewById(com.dralatix.neon.R.id.search).setOnClickListener(new ToolbarClickListener(this, 3));
        v.findViewById(com.dralatix.neon.R.id.profile).setOnClickListener(v2 -> new ProfilesPopup(getBrowser(), v2, false));
        // The profile button only works when the WebView supports a data directory suffix, so it
        // is hidden otherwise.
        if (!WebViewDataMigrator.supportsDataDirectorySuffix()) {
            v.findViewById(com.dralatix.neon.R.id.profile).setVisibility(View.GONE);
        }
        searchInput = v.findViewById(com.dralatix.neon.R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence value, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable value) {
                // The clear button shows for any text, even spaces, while query treats whitespace
                // only as empty; for example "  " shows the button but leaves query null.
                searchClear.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
                String text = value.toString().trim();
                query = text.length() > 0 ? text : null;
                // Each edit reloads from the start with clear set to true, which also resets the
                // date headers and scrolls back to the top.
                loadHistory(HistoryFragment.this, true);
                recycler.scrollToPosition(0);
            }
        });
        searchClear = v.findViewById(com.dralatix.neon.R.id.search_clear);
        searchClear.setOnClickListener(new ToolbarClickListener(this, 4));
        searchInput.setOnKeyListener(EnterKeyListener.DEFAULT_ENTER_KEY);
        v.findViewById(com.dralatix.neon.R.id.pick_select).setOnClickListener(new ToolbarClickListener(this, 5));
        v.findViewById(com.dralatix.neon.R.id.pick_delete).setOnClickListener(v2 -> ConfirmDialog.newInstance(true, "history_pick_delete").show(getBrowser().getSupportFragmentManager(), null));
        recycler = v.findViewById(com.dralatix.neon.R.id.list);
        emptyIcon = v.findViewById(com.dralatix.neon.R.id.nico);
        emptyText = v.findViewById(com.dralatix.neon.R.id.ntxt);
        // The map ties each view type key to a view class: history_date to the header view,
        // history_item to the row view.
        recycler.setAdapter(adapter = new BookmarkAdapter(getBrowser(), items, new ArrayMap<String, Class<?>>() {{
            put("history_date", DateHeaderView.class);
            put("history_item", HistoryItemView.class);
        }}) {
            @Override
            public void onSelectionChanged(Integer position, boolean selected) {
                if (selected) {
                    this.selected.add(position);
                } else {
                    // position is an Integer, so this removes that value from the selection list
                    // rather than the entry at that index.
                    this.selected.remove(position);
                }
                updateSelectionCount();
                if (selectedCount() > 0) {
                    toolBar.setVisibility(View.GONE);
                    findBar.setVisibility(View.GONE);
                    pickBar.setVisibility(View.VISIBLE);
                } else {
                    updateBars();
                }
            }

            @Override
            public CharSequence highlight(String title) {
                if (title != null && query != null && title.length() > 0 && query.length() > 0) {
                    SpannableString string = new SpannableString(title);
                    String lowerTitle = title.toLowerCase(Locale.ROOT);
                    String lowerQuery = query.toLowerCase(Locale.ROOT);
                    int pos = 0;
                    while (true) {
                        int idx = lowerTitle.indexOf(lowerQuery, pos);
                        if (idx <= -1) break;
                        // Each match needs its own span object, because setting the same span
                        // again would move it instead of adding a second mark.
                        string.setSpan(new BackgroundColorSpan(highlightSpan.getBackgroundColor()), idx, idx + lowerQuery.length(), 0);
                        // The search goes on past the end of the match, so matches never overlap;
                        // for example "aa" in "aaaa" marks positions 0 and 2.
                        pos = idx + lowerQuery.length();
                    }
                    return string;
                }
                return title;
            }
        });

        recycler.setLayoutManager(layoutManager = new HistoryLayoutManager(this, getBrowser().getApplicationContext()));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) false means the list is at its bottom; the load is then
                // posted 50 ms later, outside the scroll callback.
                if (!loadingMore && !recycler.canScrollVertically(1)) {
                    loadingMore = true;
                    recycler.postDelayed(() -> {
                        int sizeBefore = items.size();
                        // With clear false, loadHistory appends and does not notify, so only the
                        // new range is reported here; a return of 0 at the end of history changes
                        // nothing.
                        if (loadHistory(HistoryFragment.this, false) > 0) {
                            adapter.notifyItemRangeInserted(sizeBefore, items.size() - sizeBefore);
                            recycler.scrollToPosition(sizeBefore + 1);
                        }
                        loadingMore = false;
                    }, 50);
                }
            }
        });
    }

    /**
     * Returns from pick mode to the bar that fits query, and shows the keyboard again when a
     * search is active.
     */
    public final void updateBars() {
        pickBar.setVisibility(View.GONE);
        if (query == null) {
            toolBar.setVisibility(View.VISIBLE);
            findBar.setVisibility(View.GONE);
        } else {
            toolBar.setVisibility(View.GONE);
            findBar.setVisibility(View.VISIBLE);
            getBrowser().settings.showKeyboard(searchInput, false);
        }
    }

    public final void updateSelectionCount() {
        pickCount.setText(getBrowser().getString(com.dralatix.neon.R.string.n_selected, adapter.selectedCount()));
        // The icon shows the filled check only when allSelected is true.
        pickTotal.setImageResource(allSelected() ? com.dralatix.neon.R.drawable.fa_solid_circle_check : com.dralatix.neon.R.drawable.fa_light_circle_dashed);
    }

    public final boolean allSelected() {
        // Compares the number of rows with the number selected; for example 3 headers and 10 rows
        // give 13 items, so it is true at 10 selected. An empty list gives 0 == 0, which counts as
        // all selected.
        return items.size() - dateHeaderCount == adapter.selectedCount();
    }

    public final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getBrowser();
        // Registered under the same key as the ConfirmDialog started by the pick_delete button,
        // which is how the dialog result gets back to this fragment.
        ActionRegistry.confirmListeners.put("history_pick_delete", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed(boolean confirmed) {
                if (confirmed) {
                    // Positions are handled from highest to lowest, so removing one entry from
                    // items does not shift the indexes still to be removed.
                    Collections.sort(HistoryFragment.this.adapter.selected, Collections.reverseOrder());
                    ArrayList<Integer> ids = new ArrayList<>();
                    ArrayList<Integer> positions = new ArrayList<>();
                    for (Integer position : HistoryFragment.this.adapter.selected) {
                        int index = position;
                        Object item = HistoryFragment.this.items.get(index);
                        // Selected positions that hold a header are skipped; only history rows are
                        // removed and deleted.
                        if (item instanceof HistoryDatabase.HistoryItem) {
                            ids.add(((HistoryDatabase.HistoryItem) item).id);
                            HistoryFragment.this.items.remove(index);
                            positions.add(index);
                        }
                    }
                    SQLiteOpenHelper helper = HistoryFragment.this.getBrowser().browsingHistory;
                    Objects.requireNonNull(helper);
                    StringBuilder builder = new StringBuilder();
                    for (Integer id : ids) {
                        builder.append(id.intValue());
                        builder.append(",");
                    }
                    if (builder.length() > 0) {
                        // Removes the trailing comma; for example ids 12 and 7 give "12,7" and the
                        // clause _ID IN (12,7).
                        builder.setLength(builder.length() - 1);
                    }
                    helper.getWritableDatabase()
                            .delete("history", "_ID IN (" + builder.toString() + ")", null);
                    // The selection is cleared before the removals are reported, and the
                    // descending order of positions matches the order of removal from items; each
                    // report also makes the layout manager schedule header pruning.
                    HistoryFragment.this.adapter.selected.clear();
                    for (Integer position : positions) {
                        HistoryFragment.this.adapter.notifyItemRemoved(position.intValue());
                    }
                    HistoryFragment.this.updateBars();
                }
            }

            @Override
            public void onViewReady() {
                dialog.setTextById(com.dralatix.neon.R.id.head, com.dralatix.neon.R.string.history_clear_selected_head);
                dialog.setTextById(com.dralatix.neon.R.id.body, com.dralatix.neon.R.string.history_clear_selected_body);
                dialog.setTextById(com.dralatix.neon.R.id.drop, com.dralatix.neon.R.string.history_clear_selected_drop);
                dialog.setTextById(com.dralatix.neon.R.id.done, com.dralatix.neon.R.string.history_clear_selected_done);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return ThemeHelper.inflateWithInflater(getBrowser(), inflater, com.dralatix.neon.R.layout.fragment_history, group, false);
    }

    @Override
    public boolean consumeBack() {
        // Back is handled only when isVisible() is true. It first clears a selection, then closes the find
        // bar; otherwise false lets the caller handle it.
        if (isVisible()) {
            if (adapter.selectedCount() > 0) {
                updateBars();
                adapter.selected.clear();
                notifyAdapterChanged();
                return true;
            } else if (findBar.getVisibility() == View.VISIBLE) {
                searchInput.setText("");
                getBrowser().settings.hideKeyboard();
                toolBar.setVisibility(View.VISIBLE);
                findBar.setVisibility(View.GONE);
                pickBar.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHidden(boolean paused) {
        getBrowser().settings.hideKeyboard();
    }

    @Override
    public void onShown(boolean resumed) {
        super.onShown(resumed);
        // && binds tighter than ||. Showing after a hide always clears the search; a resume clears
        // it only when there is no query and the first visible position is below 1.
        if (!resumed || query == null && layoutManager.findFirstVisibleItemPosition() < 1) {
            searchInput.setText("");
        }
    }

    @Override
    public void onIconLoaded(Drawable icon) {
        profileIcon.setImageDrawable(icon);
    }

    /**
     * Returns true only for a Bundle whose type is history_date; a Bundle with no type is read as
     * "none".
     */
    public static boolean isDateHeader(HistoryFragment fragment, int position) {
        Object item = fragment.items.get(position);
        Bundle bundle = item instanceof Bundle ? (Bundle) item : null;
        return bundle != null && "history_date".equals(bundle.getString("type", "none"));
    }

    /**
     * Reads the next 20 rows, newest first, optionally filtered with LIKE on url or title, and
     * adds them to items with a header before each new day. It returns the number of entries
     * added, headers included. With clear it starts over and notifies the whole adapter; without
     * it the caller has to report the inserted range.
     */
    public static int loadHistory(HistoryFragment history, boolean clear) {
        int add = 0;
        if (clear) {
            history.items.clear();
            history.dateHeaderCount = 0;
            history.lastDate = null;
        }
        SQLiteOpenHelper helper = history.getBrowser().browsingHistory;
        String query = history.query;
        // For example 45 items with 5 headers give OFFSET 40, so the next 20 rows follow the last
        // one already shown.
        int offset = history.items.size() - history.dateHeaderCount;
        Objects.requireNonNull(helper);
        ArrayList<HistoryDatabase.HistoryItem> items = new ArrayList<>();
        String limit = String.valueOf(Math.max(20, 0));
        String skip = String.valueOf(Math.max(offset, 0));
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor;
        if (query == null) {
            // limit and skip are passed as bound string arguments, in the order of their
            // placeholders.
            cursor = readableDatabase.rawQuery("SELECT _ID, url, title, unix FROM history ORDER BY unix DESC LIMIT ? OFFSET ?",
                    new String[]{limit, skip});
        } else {
            cursor = readableDatabase.rawQuery("SELECT _ID, url, title, unix FROM history WHERE url LIKE ? OR title LIKE ? ORDER BY unix DESC LIMIT ? OFFSET ?",
                    new String[]{"%" + query + "%", "%" + query + "%", limit, skip});
        }
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the method returns 0.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new HistoryDatabase.HistoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            cursor.moveToNext();
        }
        cursor.close();
        for (HistoryDatabase.HistoryItem item : items) {
            String date = UiUtils.formatDate("yyyyMMdd", item.unix);
            // A new day is detected by comparing the formatted date with the last row added; the
            // header stores that row's unix time.
            if (!date.equals(history.lastDate)) {
                history.dateHeaderCount++;
                history.lastDate = date;
                Bundle bundle = new Bundle();
                bundle.putString("type", "history_date");
                bundle.putLong("unix", item.unix);
                history.items.add(bundle);
                add++;
            }
            history.items.add(item);
            add++;
        }
        // The count of selected rows is refreshed because the total, and with it allSelected, may
        // change after a load.
        history.updateSelectionCount();
        if (clear) {
            history.notifyAdapterChanged();
        }
        return add;
    }

    /**
     * Layout manager that also sets the empty-state icon and text for browsing or search, and
     * schedules header pruning from onItemsRemoved.
     */
    public static class HistoryLayoutManager extends LinearLayoutManager {
        private final HistoryFragment fragment;

        public HistoryLayoutManager(HistoryFragment historyFragment, Context context) {
            super(context, VERTICAL, false);
            this.fragment = historyFragment;
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            if (fragment.query == null) {
                fragment.emptyIcon.setImageResource(com.dralatix.neon.R.drawable.fa_thin_clock_rotate_left);
                fragment.emptyText.setText(com.dralatix.neon.R.string.history_nothing);
            } else {
                fragment.emptyIcon.setImageResource(com.dralatix.neon.R.drawable.fa_thin_magnifying_glass);
                fragment.emptyText.setText(com.dralatix.neon.R.string.history_nothing_q);
            }
            // Zero or one item in the layout gives bg_null; more than one gives bg_full.
            fragment.recycler.setBackgroundResource(state.getItemCount() > 1 ? com.dralatix.neon.R.drawable.bg_full : com.dralatix.neon.R.drawable.bg_null);
        }

        @Override
        public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
            // Any removal, whether from deleting rows or from pruning, schedules a pass 50 ms
            // later so that the list has settled before headers are checked.
            fragment.recycler.postDelayed(new PruneHeadersRunnable(this), 50L);
        }
    }

    // Drops date headers that have no history items left below them
    public static class PruneHeadersRunnable implements Runnable {
        private final HistoryLayoutManager manager;

        public void run() {
            manager.fragment.adapter.notifyItemChanged(0);
            ArrayList<Integer> toRemove = new ArrayList<>();
            for (int i = 0; i < manager.fragment.items.size(); i++) {
                // A header is orphaned when it is the last entry or is directly followed by
                // another header.
                if (HistoryFragment.isDateHeader(manager.fragment, i)
                        && (i + 1 >= manager.fragment.items.size() || HistoryFragment.isDateHeader(manager.fragment, i + 1))) {
                    toRemove.add(i);
                }
            }
            if (toRemove.size() > 0) {
                // Removing from the highest index down keeps the lower collected indexes valid,
                // and dateHeaderCount goes down by one for each header removed.
                Collections.sort(toRemove, Collections.reverseOrder());
                for (int position : toRemove) {
                    manager.fragment.dateHeaderCount--;
                    manager.fragment.items.remove(position);
                    manager.fragment.adapter.notifyItemRemoved(position);
                }
            }
        }

        public PruneHeadersRunnable (HistoryLayoutManager historyLayoutManager) {
            this.manager = historyLayoutManager;
        }
    }
}
