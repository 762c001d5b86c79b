/*
 * Shows the browser's downloads as one paged RecyclerView: a list header at position 0, then
 * download rows read 20 at a time from the downloads SQLite table, with a date header Bundle
 * inserted whenever the day key changes. loadDownloads rebuilds the list on a reset, which search
 * edits, back presses and showing the fragment trigger through the search input. It appends a page
 * when the scroll listener finds the list cannot scroll further down. headerCount and lastDateKey
 * are shared by loadDownloads, allSelected and PruneDateHeaders, so the download-row count is
 * taken as items.size() minus headerCount minus one. Selecting rows swaps in a pick bar whose
 * resume, pause and delete buttons open confirm dialogs registered in onCreate; a yes hands the
 * selected task ids to the browser's service through sendBulkAction.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.host.ActionRegistry;
import app.common.ListItem;
import app.bookmarks.adapter.BookmarkAdapter;
import app.bookmarks.DownloadDatabase;
import app.browser.BrowserActivity;
import app.dialog.ConfirmDialog;
import app.download.DownloadItemHolder;
import app.download.DownloadTypeHeader;
import app.menu.PopupMenu;
import app.menu.ProfilesPopup;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.theme.WebViewDataMigrator;
import app.views.DateHeaderView;

public class DownloadsFragment extends BaseFragment {

  /**
   * Holds the DownloadHeader at index 0 once loaded, then date header Bundles (type
   * "download_date") and DownloadDatabase.DownloadItem rows in query order; the adapter is built
   * on this same list.
   */
  public final ArrayList<Object> items = new ArrayList<>();
  public RecyclerView recyclerView;
  public DownloadsLayoutManager layoutManager;
  public BookmarkAdapter adapter;
  public View toolBar, findBar, pickBar, searchClear;
  public ImageView emptyIcon, pickTotalIcon, profileIcon;
  public TextView emptyText, pickCountText;
  /**
   * Trimmed search text, or null when the input is blank; null selects the unfiltered queries, the
   * toolbar and the plain empty-state text.
   */
  public String searchQuery = null;

  public BackgroundColorSpan highlightSpan;
  public EditText searchInput;
  public boolean loadingMore = false;
  /**
   * When true at the next text change, the watcher clears typeFilter back to -1 and drops the
   * flag, so that change searches every type.
   */
  public boolean searchPending = false;
  // -1 means downloads of every type
  public int typeFilter = -1;
  /**
   * Number of date headers in items: loadDownloads raises it and PruneDateHeaders lowers it; the
   * paging offset and allSelected subtract it plus one for the list header.
   */
  public int headerCount = 0;
  /**
   * Day key of the last date header appended, kept across pages so a page that continues the same
   * day adds no second header; null after a reset forces a header before the first row.
   */
  public String lastDateKey = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getBrowser().downloadsFragment = this;

    // Each listener is stored under the key that the matching pick-bar button passes to
    // ConfirmDialog.newInstance, and only a yes answer sends the bulk action.
    HashMap<String, ConfirmDialog.ConfirmListener> confirms = ActionRegistry.confirmListeners;

    confirms.put("downloads_pick_resume", new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady() {
        dialog.setTextById(R.id.head, R.string.dm_pick_resume_head);
        dialog.setTextById(R.id.body, R.string.dm_pick_resume_body);
        dialog.setTextById(R.id.drop, R.string.dm_pick_resume_drop);
        dialog.setTextById(R.id.done, R.string.dm_pick_resume_done);
      }

      @Override
      public void onConfirmed(boolean yes) {
        if (yes) sendBulkAction(DownloadsFragment.this, "resume");
      }
    });
    confirms.put("downloads_pick_pause", new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady() {
        dialog.setTextById(R.id.head, R.string.dm_pick_pause_head);
        dialog.setTextById(R.id.body, R.string.dm_pick_pause_body);
        dialog.setTextById(R.id.drop, R.string.dm_pick_pause_drop);
        dialog.setTextById(R.id.done, R.string.dm_pick_pause_done);
      }

      @Override
      public void onConfirmed(boolean yes) {
        if (yes) sendBulkAction(DownloadsFragment.this, "pause");
      }
    });
    confirms.put("downloads_pick_delete", new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady() {
        dialog.setTextById(R.id.head, R.string.dm_pick_delete_head);
        dialog.setTextById(R.id.body, R.string.dm_pick_delete_body);
        dialog.setTextById(R.id.drop, R.string.dm_pick_delete_drop);
        dialog.setTextById(R.id.done, R.string.dm_pick_delete_done);
      }

      @Override
      public void onConfirmed(boolean yes) {
        if (yes) sendBulkAction(DownloadsFragment.this, "delete");
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ThemeHelper.inflateWithInflater(getBrowser(), inflater, R.layout.fragment_downloads, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // Only the color of this span is used: highlight() makes a new span per match, because setting
    // one span object again on a Spannable moves it instead of adding a second range.
    highlightSpan = new BackgroundColorSpan(getBrowser().themeManager.resolveColorAttr(R.attr.colorHighlight));

    profileIcon = view.findViewById(R.id.profile_icon);
    view.findViewById(R.id.tool_back).setOnClickListener(new PageClickListener(this, 0));
    view.findViewById(R.id.find_back).setOnClickListener(new PageClickListener(this, 1));
    view.findViewById(R.id.pick_back).setOnClickListener(new PageClickListener(this, 2));

    toolBar = view.findViewById(R.id.tool_bar);
    findBar = view.findViewById(R.id.find_bar);
    pickBar = view.findViewById(R.id.pick_bar);

    pickCountText = view.findViewById(R.id.pick_count);
    pickTotalIcon = view.findViewById(R.id.pick_total);

    view.findViewById(R.id.search).setOnClickListener(new PageClickListener(this, 3));

    // The toggle popup acts on all downloads, not the selection; each choice shows a toast with
    // the row count returned by updateWaitForAll.
    view.findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new PopupMenu(view, getBrowser(), new ArrayList<Bundle>() {
          {
            add(PopupMenu.createItem(R.drawable.fa_light_circle_play, R.string.dm_all_resume, 1));
            add(PopupMenu.createItem(R.drawable.fa_light_circle_pause, R.string.dm_all_pause, 2));
          }
        }, -10, 10, Gravity.END) {
          @Override
          public void onItemSelected(Object itemId) {
            switch ((int) itemId) {
              case 1:
                getBrowser().settings.showToastText(DownloadsFragment.this.getString(R.string.dm_n_resumed,
                    getBrowser().downloadsDb.updateWaitForAll(true)));
                getBrowser().openStartPage();
                break;
              case 2:
                getBrowser().settings.showToastText(DownloadsFragment.this.getString(R.string.dm_n_paused,
                    getBrowser().downloadsDb.updateWaitForAll(false)));
                // Besides flagging the rows, pausing also sends action 4 to the browser's service.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 4);
                getBrowser().settings.startServiceWith(getBrowser().getServiceClass(), bundle);
                break;
            }
            // Clearing the input runs the watcher, which reloads the list from the first page with
            // the new states.
            searchInput.setText("");
          }
        };
      }
    });

    view.findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new ProfilesPopup(getBrowser(), view, false);
      }
    });

    if (!WebViewDataMigrator.supportsDataDirectorySuffix())
      view.findViewById(R.id.profile).setVisibility(View.GONE);

    searchInput = view.findViewById(R.id.search_input);
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        if (searchPending) {
          searchPending = false;
          typeFilter = -1;
        }

        searchClear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);

        // Whitespace-only text counts as no search: for "  " searchQuery becomes null while the
        // clear button still shows, since the raw length is 2.
        String query = editable.toString().trim();
        searchQuery = query.length() > 0 ? query : null;

        // Every edit rebuilds the list from offset 0 and jumps to the top, since the old rows were
        // loaded for the previous query.
        loadDownloads(DownloadsFragment.this, true);
        recyclerView.scrollToPosition(0);
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
    });

    searchClear = view.findViewById(R.id.search_clear);
    searchClear.setOnClickListener(new PageClickListener(this, 4));
    searchInput.setOnKeyListener(EnterKeyListener.LIST_ENTER_KEY);

    view.findViewById(R.id.pick_select).setOnClickListener(new PageClickListener(this, 5));
    view.findViewById(R.id.pick_resume).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfirmDialog.newInstance(true, "downloads_pick_resume").show(getBrowser().getSupportFragmentManager(), null);
      }
    });
    view.findViewById(R.id.pick_pause).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfirmDialog.newInstance(true, "downloads_pick_pause").show(getBrowser().getSupportFragmentManager(), null);
      }
    });
    view.findViewById(R.id.pick_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfirmDialog.newInstance(true, "downloads_pick_delete").show(getBrowser().getSupportFragmentManager(), null);
      }
    });

    recyclerView = view.findViewById(R.id.list);
    emptyIcon = view.findViewById(R.id.nico);
    emptyText = view.findViewById(R.id.ntxt);

    // The keys match the kind strings this code produces: DownloadHeader.getKind() and the "type"
    // value of the date header Bundles built in loadDownloads.
    recyclerView.setAdapter(adapter = new BookmarkAdapter(getBrowser(), items, new ArrayMap<String, Class<?>>() {
      {
        put("download_head", DownloadTypeHeader.class);
        put("download_date", DateHeaderView.class);
        put("download_item", DownloadItemHolder.class);
      }
    }) {
      @Override
      public void onCheckChanged(Integer pos, boolean isChecked) {
        if (isChecked) selected.add(pos);
        else selected.remove(pos);
        // The header is refreshed first so its count and all-selected icon match the new
        // selection; any selection then shows only the pick bar, and clearing the last one returns
        // to the toolbar or find bar.
        updatePickHeader();
        if (selectedCount() > 0) {
          toolBar.setVisibility(View.GONE);
          findBar.setVisibility(View.GONE);
          pickBar.setVisibility(View.VISIBLE);
        } else updateBars();
      }

      @Override
      public CharSequence highlight(String text) {
        // A blank query must return here: indexOf with an empty q returns lastIndex each time
        // without advancing, so the loop below would never end.
        if (text == null || searchQuery == null || text.length() <= 0 || searchQuery.length() <= 0)
          return text;

        SpannableString spannableString = new SpannableString(text);
        Locale locale = Locale.ROOT;
        // Both sides are lowercased with Locale.ROOT, so matching ignores case the same way
        // whatever the device locale is.
        String lower = text.toLowerCase(locale);
        String q = searchQuery.toLowerCase(locale);

        int qlen = q.length();
        int lastIndex = 0;

        // Matches never overlap because the search resumes at the end of the last match; for text
        // "aaa" and q "aa" only positions 0 to 2 are marked.
        while (true) {
          int index = lower.indexOf(q, lastIndex);
          if (index > -1) {
            spannableString.setSpan(new BackgroundColorSpan(highlightSpan.getBackgroundColor()), index, lastIndex = index + qlen, 0);
          } else break;
        }

        return spannableString;
      }
    });

    recyclerView.setLayoutManager(layoutManager = new DownloadsLayoutManager(this, getBrowser().getApplicationContext()));
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Fires when the list cannot scroll further down; loadingMore blocks more triggers until
        // the delayed load below has finished.
        if (!loadingMore && !recyclerView.canScrollVertically(1)) {
          loadingMore = true;
          DownloadsFragment.this.recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              int prevSize = items.size();
              // Appends the next page without a reset, so only the new range is notified and the
              // rows already shown keep their state.
              int loaded = loadDownloads(DownloadsFragment.this, false);
              if (loaded > 0) {
                adapter.notifyItemRangeInserted(prevSize, items.size() - prevSize);
                DownloadsFragment.this.recyclerView.scrollToPosition(prevSize + 1);
              }
              loadingMore = false;
            }
          }, 50);
        }
      }
    });
  }

  /**
   * True when every download row is selected; e.g. items [list header, date, row, row, date, row]
   * has size 6 and headerCount 2, so 3 selections are needed.
   */
  public final boolean allSelected() {
    return items.size() - (headerCount + 1) == adapter.selectedCount();
  }

  @Override
  public boolean consumeBack() {
    // Back is consumed in two stages, first clearing any selection, then closing the find bar;
    // returning false lets the caller handle it.
    if (isVisible()) {
      if (adapter.selectedCount() > 0) {
        updateBars();
        adapter.selected.clear();
        refreshAdapter();
        return true;
      } else if (findBar.getVisibility() == View.VISIBLE) {
        typeFilter = -1;
        // Clearing the text also reloads the full list through the watcher, with typeFilter
        // already reset to every type.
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
  public void onIconLoaded(Drawable icon) {
    profileIcon.setImageDrawable(icon);
  }

  @Override
  public void onShown(boolean resumed) {
    super.onShown(resumed);

    // && binds tighter than ||: the search is reset on every fresh show, but on a resume only when
    // no search or type filter is active and the list is at its top, so a resumed search or
    // scrolled list is kept.
    if (!resumed || searchQuery == null && typeFilter == -1 && layoutManager.findFirstVisibleItemPosition() < 1) {
      typeFilter = -1;
      searchInput.setText("");
    }
  }

  /**
   * Returns how many entries were appended, date headers included, so the caller can notify that
   * range; 0 means the query returned no further rows.
   */
  public static int loadDownloads(DownloadsFragment fragment, boolean reset) {
    if (reset) {
      fragment.items.clear();
      // A reset leaves only the list header at position 0 and forgets the last day key, so the
      // first row loaded gets a date header.
      fragment.items.add(fragment.new DownloadHeader());
      fragment.headerCount = 0;
      fragment.lastDateKey = null;
    }

    SQLiteOpenHelper database = fragment.getBrowser().downloadsDb;
    String query = fragment.searchQuery;
    int type = fragment.typeFilter;
    // offset counts only download rows, not the list header and date headers
    int offset = Math.max(fragment.items.size() - (fragment.headerCount + 1), 0);
    // Example: after a reset and one full page from a single day, items holds the list header, one
    // date header and 20 rows, so the next call queries OFFSET 22 - 2 = 20.
    int limit = 20;
    ArrayList<DownloadDatabase.DownloadItem> list = new ArrayList<>();
    SQLiteDatabase db = database.getReadableDatabase();
    Cursor cursor;
    // Four statement shapes cover search on or off and one type or all; values go in as ?
    // arguments, and every shape sorts by done ascending, then newest unix first.
    if (query != null && query.trim().length() != 0) {
      // The trimmed text is wrapped in % so LIKE matches it anywhere in the name or host.
      String pattern = "%" + query.trim() + "%";
      if (type == -1) {
        cursor = db.rawQuery("SELECT task, done, unix FROM downloads WHERE name LIKE ? OR host LIKE ? ORDER BY done ASC, unix DESC LIMIT ? OFFSET ?",
          new String[]{pattern, pattern, String.valueOf(limit), String.valueOf(offset)});
      } else {
        cursor = db.rawQuery("SELECT task, done, unix FROM downloads WHERE type = ? AND (name LIKE ? OR host LIKE ?) ORDER BY done ASC, unix DESC LIMIT ? OFFSET ?",
          new String[]{String.valueOf(type), pattern, pattern, String.valueOf(limit), String.valueOf(offset)});
      }
    } else if (type == -1) {
      cursor = db.rawQuery("SELECT task, done, unix FROM downloads ORDER BY done ASC, unix DESC LIMIT ? OFFSET ?",
        new String[]{String.valueOf(limit), String.valueOf(offset)});
    } else {
      cursor = db.rawQuery("SELECT task, done, unix FROM downloads WHERE type = ? ORDER BY done ASC, unix DESC LIMIT ? OFFSET ?",
        new String[]{String.valueOf(type), String.valueOf(limit), String.valueOf(offset)});
    }
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      list.add(new DownloadDatabase.DownloadItem(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2)));
      cursor.moveToNext();
    }
    cursor.close();

    int added = 0;

    for (DownloadDatabase.DownloadItem item : list) {
      // Only done == 2 rows are grouped by calendar day; every other row shares the "pending" key,
      // so a run of them gets one header with unix 0.
      boolean isDone = item.done == 2;
      String dateKey = isDone ? UiUtils.formatDate("yyyyMMdd", item.unix) : "pending";

      // A header is added only when the key differs from the previous row's, including the last
      // row of the previous page.
      if (!dateKey.equals(fragment.lastDateKey)) {
        fragment.headerCount++;
        fragment.lastDateKey = dateKey;

        Bundle headerBundle = new Bundle();
        headerBundle.putString("type", "download_date");
        headerBundle.putLong("unix", isDone ? item.unix : 0L);
        fragment.items.add(headerBundle);
        // added counts headers too, because the caller notifies the whole appended range.
        added++;
      }
      fragment.items.add(item);
      added++;
    }

    // Refreshed after every load because appended rows change whether all rows are selected.
    fragment.updatePickHeader();
    // On a reset the whole list changed, so a full refresh is needed; paging callers notify only
    // the inserted range.
    if (reset) fragment.refreshAdapter();

    return added;
  }

  public final void refreshAdapter() {
    adapter.notifyDataSetChanged();
  }

  public final void updatePickHeader() {
    pickCountText.setText(getBrowser().getString(R.string.n_selected, adapter.selectedCount()));
    pickTotalIcon.setImageResource(allSelected()
      ? R.drawable.fa_solid_circle_check
      : R.drawable.fa_light_circle_dashed);
  }

  /**
   * Hides the pick bar, then shows the find bar with the keyboard while a search is active, or
   * else the toolbar.
   */
  public final void updateBars() {
    pickBar.setVisibility(View.GONE);
    if (searchQuery == null) {
      toolBar.setVisibility(View.VISIBLE);
      findBar.setVisibility(View.GONE);
    } else {
      toolBar.setVisibility(View.GONE);
      findBar.setVisibility(View.VISIBLE);
      getBrowser().settings.showKeyboard(searchInput, false);
    }
  }

  /**
   * The "none" default makes a Bundle without a type count as not a date header; position must be
   * within items.
   */
  public static boolean isDateHeader(DownloadsFragment fragment, int position) {
    Object item = fragment.items.get(position);
    return item instanceof Bundle && "download_date".equals(((Bundle) item).getString("type", "none"));
  }

  /**
   * Selected positions are mapped to task ids, skipping any that point at a header, and the
   * selection is cleared before the service call. The action numbers 1, 2 and 3 match resume,
   * pause and delete; any other action string leaves "action" unset.
   */
  public static void sendBulkAction(DownloadsFragment fragment, String action) {
    Bundle bundle = new Bundle();
    ArrayList<Integer> taskIds = new ArrayList<>();
    for (Integer pos : fragment.adapter.selected) {
      Object item = fragment.items.get(pos);
      if (item instanceof DownloadDatabase.DownloadItem)
        taskIds.add(((DownloadDatabase.DownloadItem) item).task);
    }
    fragment.adapter.selected.clear();
    fragment.updateBars();
    bundle.putIntegerArrayList("bulk", taskIds);
    switch (action) {
      case "resume":
        bundle.putInt("action", 1);
        break;
      case "pause":
        bundle.putInt("action", 2);
        break;
      case "delete":
        bundle.putInt("action", 3);
        break;
    }
    BrowserActivity browser = fragment.getBrowser();
    browser.settings.startServiceWith(browser.getServiceClass(), bundle);
  }

  /**
   * The single row at items[0]; its kind string selects DownloadTypeHeader in the adapter's map,
   * and it carries the owning fragment.
   */
  public class DownloadHeader implements ListItem {
    public final DownloadsFragment fragment = DownloadsFragment.this;

    @Override
    public String getKind() {
      return "download_head";
    }
  }
}
