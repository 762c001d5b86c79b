/*
 * Shows the bookmarks of one folder, or the results of a search, in a RecyclerView, and switches
 * between a tool bar, a find bar and a selection ("pick") bar to match. The items list holds the
 * "bookmark_head" marker string followed by the folder's children, or only the search results;
 * reloadItems rebuilds it from the database, and notifyDataChanged redraws it. Dragging a row
 * rewrites the "spot" order of every sibling in the shared parent folder, and the pick bar moves
 * or deletes the rows whose indexes sit in adapter.selected. onCreate registers dialog callbacks
 * under string tags in the browser's maps, and the click handlers later show dialogs built with
 * those same tags. selectedBookmark carries the row that a per-row dialog acts on from
 * onItemAction to those callbacks.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.adapter.BookmarkAdapter;
import app.bookmarks.adapter.DragCallback;
import app.bookmarks.holder.BookmarkHeadHolder;
import app.bookmarks.holder.BookmarkItemHolder;
import app.dialog.BookmarkDialog;
import app.dialog.ConfirmDialog;
import app.dialog.PromptDialog;
import app.menu.ProfilesPopup;
import app.theme.ThemeHelper;
import app.theme.WebViewDataMigrator;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The view fields are filled in onViewCreated, so showBarForQuery, reloadItems, consumeBack and
 * the dialog callbacks depend on that having run first.
 */
public class BookmarkFragment extends BaseFragment {
  public ImageView profileIcon;
  public ImageView emptyIcon;
  public TextView emptyText;
  public RecyclerView bookmarkList;
  public BookmarkAdapter adapter;

  public ItemTouchHelper touchHelper;
  public LinearLayoutManager layoutManager;
  public View toolBar, findBar, pickBar, searchClear;
  public EditText searchInput;
  public TextView pickCount;
  public ImageView pickTotalIcon;

  /**
   * Rows shown by the adapter, holding the head marker string and BookmarkDatabase.Bookmark
   * objects; the indexes in adapter.selected are positions in this list, so any removal must keep
   * the two in step.
   */
  public final ArrayList<Object> items = new ArrayList<>();
  /**
   * Ancestor ids of the current folder from getAncestorIds; consumeBack opens the entry before the
   * last, treating it as the parent.
   */
  public ArrayList<Integer> pathIds = new ArrayList<>();
  /**
   * -1 is the folder onShown returns to, and the lowest id pickFolder accepts.
   */
  public int currentFolderId = -1;
  /**
   * Null when no search is active; otherwise the trimmed, non-empty find bar text set in
   * afterTextChanged. Null chooses the folder listing in reloadItems and the tool bar in
   * showBarForQuery.
   */
  public String searchQuery = null;

  /**
   * Only its color is used; formatTitle builds a fresh span with that color for each match.
   */
  public BackgroundColorSpan highlightSpan;
  /**
   * Set by onItemAction just before a row dialog is shown, then read by the edit, rename and
   * delete callbacks registered in onCreate.
   */
  public BookmarkDatabase.Bookmark selectedBookmark;

  //////////////////////////////////////////////////////////////

  public final void showBarForQuery () {
    // The pick bar is always hidden here, so this is also the way out of selection mode.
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

  public void openFolder (final int id) {
    // Only a type 1 row is opened as a folder; any other id leaves the folder, path and list
    // unchanged.
    if (getBrowser().bookmarksDb.getType(id) == 1) {
      // A folder opened from search results clears the find bar's text with the query.
      if (searchQuery != null) searchInput.setText("");
      searchQuery = null;

      final BookmarkDatabase db = getBrowser().bookmarksDb;
      currentFolderId = id;
      pathIds = db.getAncestorIds(id);

      // Selected indexes point into the old folder's rows, so they are dropped before the reload
      // to avoid marking unrelated rows in the new folder.
      if (adapter.selected.size() > 0) {
        adapter.selected.clear();
        showBarForQuery();
      }

      reloadItems();
    }
  }

  //////////////////////////////////////////////////////////////

  public final void notifyDataChanged () {
    // A full rebind, used after items has been rebuilt rather than edited row by row.
    adapter.notifyDataSetChanged();
  }

  //////////////////////////////////////////////////////////////

  @Override
  public void onViewCreated (final View view, final Bundle savedInstanceState) {
    // The highlight color comes from the current theme's colorHighlight attribute, read once when
    // the view is created.
    highlightSpan = new BackgroundColorSpan(getBrowser().themeManager.resolveColorAttr(R.attr.colorHighlight));

    //////////////////////////////////////////////////////////

    profileIcon = view.findViewById(R.id.profile_icon);

    view.findViewById(R.id.tool_back).setOnClickListener(new TabClickListener(this, 0));
    view.findViewById(R.id.find_back).setOnClickListener(new TabClickListener(this, 1));
    view.findViewById(R.id.pick_back).setOnClickListener(new TabClickListener(this, 2));

    toolBar = view.findViewById(R.id.tool_bar);
    findBar = view.findViewById(R.id.find_bar);
    pickBar = view.findViewById(R.id.pick_bar);
    pickCount = view.findViewById(R.id.pick_count);
    pickTotalIcon = view.findViewById(R.id.pick_total);

    view.findViewById(R.id.search).setOnClickListener(new TabClickListener(this, 3));

    view.findViewById(R.id.new_folder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        // Same tag as the PromptCallback registered in onCreate that creates the folder inside
        // currentFolderId.
        final String DIALOG_TAG = "bm_folder_create";
        final PromptDialog dialog = PromptDialog.newInstance(true, DIALOG_TAG);
        dialog.show(getBrowser().getSupportFragmentManager(), null);
      }
    });

    view.findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        new ProfilesPopup(getBrowser(), view, false);
      }
    });

    // The profile button is hidden when data directory suffixes are not supported, so the profiles
    // popup cannot be opened.
    if (!WebViewDataMigrator.supportsDataDirectorySuffix()) {
      view.findViewById(R.id.profile).setVisibility(View.GONE);
    }

    searchInput = view.findViewById(R.id.search_input);
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged (final CharSequence string, final int start, final int remove, final int add) {
        // do nothing
      }

      @Override
      public void afterTextChanged (final Editable editable) {
        // The clear button follows the raw length, while the query uses trimmed text: typing only
        // spaces shows the button but leaves searchQuery null, so the folder listing stays.
        searchClear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
        final String trim = editable.toString().trim();
        searchQuery = trim.length() > 0 ? trim : null;
        reloadItems();
        // Every keystroke replaces the list content, so the view jumps back to the first row.
        bookmarkList.scrollToPosition(0);
      }

      @Override
      public void onTextChanged (final CharSequence string, final int start, final int remove, final int add) {
        // do nothing
      }
    });
    searchClear = view.findViewById(R.id.search_clear);
    searchClear.setOnClickListener(new TabClickListener(this, 4));
    searchInput.setOnKeyListener(EnterKeyListener.TAB_ENTER_KEY);

    view.findViewById(R.id.pick_select).setOnClickListener(new TabClickListener(this, 5));

    view.findViewById(R.id.pick_move).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        // The "bm_folder_choose" callback's pickFolder, registered in onCreate, moves the selected
        // rows into the chosen folder.
        BookmarkDialog.newInstance(1, false, "bm_folder_choose").show(getBrowser().getSupportFragmentManager(), null);
      }
    });

    view.findViewById(R.id.pick_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        final String DIALOG_TAG = "bm_pick_delete";
        final ConfirmDialog dialog = ConfirmDialog.newInstance(true, DIALOG_TAG);
        dialog.show(getBrowser().getSupportFragmentManager(), null);
      }
    });

    //////////////////////////////////////////////////////////

    bookmarkList = view.findViewById(R.id.list);
    emptyIcon = view.findViewById(R.id.nico);
    emptyText = view.findViewById(R.id.ntxt);

    // The keys are view-type names; "bookmark_head" matches the marker string that reloadItems
    // puts first in items.
    bookmarkList.setAdapter(adapter = new BookmarkAdapter(getBrowser(), items, new ArrayMap<String, Class<?>>() {{
      put("bookmark_head", BookmarkHeadHolder.class);
      put("bookmark_fldr", BookmarkItemHolder.class);
      put("bookmark_item", BookmarkItemHolder.class);
    }}) {
      @Override
      public CharSequence formatTitle (final String source) {
        // Matching ignores case by lowering both strings with Locale.ROOT. Example: source "News
        // news" with query "NEWS" gives lowered "news news", found at 0 and then at 5, so spans
        // cover [0,4) and [5,9). Index advances by the query length, so matches never overlap:
        // "aaa" with "aa" marks only [0,2).
        if (source != null && searchQuery != null && source.length() > 0 && searchQuery.length() > 0) {
          // get span ranges
          final SpannableString spannable = new SpannableString(source);
          final String lowerSource = source.toLowerCase(Locale.ROOT);
          final String lowerQuery = searchQuery.toLowerCase(Locale.ROOT);
          final int length = lowerQuery.length();
          int index = 0;
          while ((index = lowerSource.indexOf(lowerQuery, index)) > -1) {
            // one span object per match, a reused span would only mark the last one
            spannable.setSpan(new BackgroundColorSpan(highlightSpan.getBackgroundColor()), index, index + length, 0);
            index += length;
          }

          return spannable;
        } else {
          return source;
        }
      }

      //////////////////////////////////////////////////////

      @Override
      public void onItemMoved (final int from, final int to) {
        final int typeFrom = getItemViewType(from);
        final int typeTo = getItemViewType(to);
        // A drop onto a row of another view type is ignored before anything is moved.
        if (typeFrom != typeTo) return;

        final Object item = items.get(from);
        // From here items is treated as already reordered by super.onItemMoved, so the row at to -
        // 1 is the one now directly above the moved item.
        super.onItemMoved(from, to);
        boolean moved = true;
        Integer index = null;
        BookmarkDatabase.Bookmark anchor = null;
        if (item instanceof BookmarkDatabase.Bookmark) {
          anchor = (BookmarkDatabase.Bookmark) item;
          // MAX_VALUE, the start, is kept when there is no Bookmark above the new position.
          // Example: dropping at position 1 puts "bookmark_head" at 0, which is no Bookmark, so
          // the item goes to the front.
          index = Integer.MAX_VALUE;
          if (to > 0) {
            final Object next = items.get(to - 1);
            if (next instanceof BookmarkDatabase.Bookmark) {
              index = ((BookmarkDatabase.Bookmark) next).uniqueId;
            }
          }
        }

        if (anchor != null) {
          final SQLiteOpenHelper helper = getBrowser().bookmarksDb;
          final int id = anchor.uniqueId;
          final int previous = index;
          // An item placed after itself has no new order, so the database is left alone.
          if (id != previous) {
            final ArrayList<Integer> roots = new ArrayList<>();
            final ArrayList<Integer> ids = new ArrayList<>();
            // MIN_VALUE / MAX_VALUE mean the item goes to the end / the start
            final boolean edge = previous == Integer.MIN_VALUE || previous == Integer.MAX_VALUE;
            final StringBuilder builder = new StringBuilder();
            // The ids are appended as ints, so only numbers go into the SQL; with an edge position
            // only the moved item's root is queried.
            builder.append("SELECT root FROM bookmarks WHERE uniq IN (");
            builder.append(id);
            if (!edge) {
              builder.append(", ");
              builder.append(previous);
            }
            final Cursor cursor = helper.getReadableDatabase().rawQuery(builder.append(")").toString(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
              roots.add(cursor.getInt(0));
              cursor.moveToNext();
            }
            cursor.close();
            final int size = roots.size();
            // both items must share the same parent folder
            if (edge ? size == 1 : size == 2 && roots.get(0).equals(roots.get(1))) {
              final Cursor children = helper.getReadableDatabase()
                  .rawQuery("SELECT uniq FROM bookmarks WHERE root = ? ORDER BY spot DESC, unix ASC",
                      new String[]{String.valueOf(roots.get(0))});
              children.moveToFirst();
              while (!children.isAfterLast()) {
                ids.add(children.getInt(0));
                children.moveToNext();
              }
              children.close();
              // Integer.valueOf makes this remove the value id, not the element at position id,
              // which remove(int) would do.
              ids.remove(Integer.valueOf(id));
              if (previous != Integer.MIN_VALUE) {
                if (previous != Integer.MAX_VALUE) {
                  // The moved id is put right after previous. Example: ids [5, 7, 9], moving 9
                  // after 5: removing 9 gives [5, 7], then insertion at indexOf(5) + 1 = 1 gives
                  // [5, 9, 7].
                  ids.add(ids.indexOf(previous) + 1, id);
                } else {
                  ids.add(0, id);
                }
              } else {
                ids.add(id);
              }
              // Spots are numbered from the sibling count down to 1, so the first id gets the
              // highest spot and comes first again under ORDER BY spot DESC. Example: [5, 9, 7]
              // gets spots 3, 2, 1, with one UPDATE per sibling.
              int spot = ids.size();
              for (final Integer uniq : ids) {
                final ContentValues values = new ContentValues();
                values.put("spot", spot);
                helper.getWritableDatabase().update("bookmarks", values, "uniq = ?", new String[]{String.valueOf(uniq)});
                spot--;
              }
            } else {
              moved = false;
            }
          } else {
            moved = false;
          }
          System.out.println("FATAL EXCEPTION: " + moved);
        }
      }

      //////////////////////////////////////////////////////

      @Override
      public void setSelected (final Integer index, final boolean checked) {
        if (checked) {
          // selected holds row indexes; index is an Integer, so remove drops that value and not
          // the element at that position.
          selected.add(index);
        } else {
          selected.remove(index);
        }

        updateSelectionCount();

        // Any selection swaps both other bars for the pick bar; an empty one restores the bar that
        // fits the query.
        if (selectedCount() > 0) {
          toolBar.setVisibility(View.GONE);
          findBar.setVisibility(View.GONE);
          pickBar.setVisibility(View.VISIBLE);
        } else {
          showBarForQuery();
        }
      }

      @Override
      public void startDrag (final RecyclerView.ViewHolder viewHolder) {
        // touchHelper is assigned later in onViewCreated, after the adapter, so a drag started
        // before that point would find it null.
        touchHelper.startDrag(viewHolder);
      }

      //////////////////////////////////////////////////////

      @Override
      public Object onItemAction (final Object data) {
        // Dispatches on the argument's type: an Integer opens that folder, the string "path"
        // returns pathIds, and a Bundle with "action" and "index" opens a dialog for that row.
        // Every other case returns null.
        if (data instanceof Integer) {
          openFolder((int) data);
        } else if (data instanceof String) {
          if ("path".equals(data)) {
            return pathIds;
          }
        } else if (data instanceof Bundle) {
          final Bundle source = (Bundle) data;
          final String DIALOG_TAG = source.getString("action", "none");
          final int index = source.getInt("index", -1);
          // A missing index defaults to -1, so a Bundle without one is ignored, as is any index
          // past the end of items.
          if (index > -1 && index < items.size()) {
            final Object item = items.get(index);
            if (item instanceof BookmarkDatabase.Bookmark) {
              selectedBookmark = (BookmarkDatabase.Bookmark) item;
              final DialogFragment dialog;
              switch (DIALOG_TAG) {
                case "bookmark-edit":
                  dialog = BookmarkDialog.newInstance(0, false, "bm_bookmark_edit");
                  break;

                //// F O L D E R /////////////////////////////////

                case "folder-rename":
                  dialog = PromptDialog.newInstance(true, "bm_folder_rename");
                  break;
                case "folder-delete":
                  dialog = ConfirmDialog.newInstance(true, "bm_folder_delete");
                  break;

                //// B O O K M A R K /////////////////////////////

                case "bookmark-delete":
                  dialog = ConfirmDialog.newInstance(true, "bm_bookmark_delete");
                  break;
                default:
                  // An unknown action returns before any dialog is shown, but selectedBookmark has
                  // already been replaced by then.
                  return null;
              }
              dialog.show(getBrowser().getSupportFragmentManager(), null);
            }
          }
        }
        return null;
      }
    });

    //////////////////////////////////////////////////////////

    bookmarkList.setLayoutManager(layoutManager = new BookmarkLayoutManager(this, getBrowser().getApplicationContext()));

    // An anonymous subclass with no overrides, so dragging behaves exactly as DragCallback defines
    // it for this adapter.
    touchHelper = new ItemTouchHelper(new DragCallback(adapter) {});

    touchHelper.attachToRecyclerView(bookmarkList);
  }

  //////////////////////////////////////////////////////////////
  //// A C T I O N /////////////////////////////////////////////
  //////////////////////////////////////////////////////////////

  @Override
  public boolean consumeBack () {
    // Back presses unwind one level at a time: first the selection, then the find bar, then one
    // folder up. It returns false when none of these applies.
    if (isVisible()) {
      if (adapter.selectedCount() > 0) {
        showBarForQuery();
        adapter.selected.clear();
        notifyDataChanged();
        return true;
      }
      if (findBar.getVisibility() == View.VISIBLE) {
        // Clearing the text fires afterTextChanged, which nulls searchQuery and reloads the
        // current folder.
        searchInput.setText("");
        getBrowser().settings.hideKeyboard();
        toolBar.setVisibility(View.VISIBLE);
        findBar.setVisibility(View.GONE);
        pickBar.setVisibility(View.GONE);
        return true;
      }
      // More than one path entry means the current folder has a parent to go back to.
      if (pathIds.size() > 1) {
        openFolder(pathIds.get(pathIds.size() - 2));
        return true;
      }
    }
    return false;
  }

  //////////////////////////////////////////////////////////////
  //// F R A G M E N T /////////////////////////////////////////
  //////////////////////////////////////////////////////////////

  @Override
  public void onHidden (final boolean paused) {
    getBrowser().settings.hideKeyboard();
  }

  //////////////////////////////////////////////////////////////
  //// B A R S /////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////

  public void reloadItems () {
    items.clear();
    // A null or blank query lists the current folder under the head row; otherwise only search
    // results are listed, with no head row, which allSelected accounts for.
    if (searchQuery == null || searchQuery.trim().length() < 1) {
      items.add("bookmark_head");
      items.addAll(getBrowser().bookmarksDb.listChildren(currentFolderId, false));
    } else {
      items.addAll(getBrowser().bookmarksDb.searchBookmarks(searchQuery));
    }
    notifyDataChanged();
  }

  public final void updateSelectionCount () {
    pickCount.setText(getBrowser().getString(R.string.n_selected, adapter.selectedCount()));
    // The total icon shows a checked circle only when every selectable row is selected.
    pickTotalIcon.setImageResource(allSelected() ? R.drawable.fa_solid_circle_check : R.drawable.fa_light_circle_dashed);
  }

  /**
   * Example: the head plus 4 bookmarks with 4 selected gives 5 - 1 = 4, which equals the count, so
   * this returns true; the same 4 results in a search need all 4 selected.
   */
  public final boolean allSelected () {
    // The head row, which search results lack, is the only non-selectable row.
    return items.size() - (items.contains("bookmark_head") ? 1 : 0) == adapter.selectedCount();
  }

  //////////////////////////////////////////////////////////////

  @Override
  public View onCreateView (final LayoutInflater source, final ViewGroup parent, final Bundle state) {
    return ThemeHelper.inflateWithInflater(getBrowser(), source, R.layout.fragment_bookmarks, parent, false);
  }

  @Override
  public void onCreate (final Bundle state) {
    super.onCreate(state);

    String DIALOG_TAG;

    //// B O O K M A R K /////////////////////////////////////////

    DIALOG_TAG = "bm_bookmark_edit";
    // Each tag registered in onCreate matches the tag given to the dialog that later uses the
    // callback.
    getBrowser().bookmarkCallbacks.put(DIALOG_TAG, new BookmarkDialog.BookmarkCallback() {
      @Override
      public void saveBookmark (final int action) {
        // Action 1 reloads the whole list; action 2 removes the edited row locally without a
        // reload. Any other action does nothing.
        switch (action) {
          case 1: {
            reloadItems();
          }
          break;

          case 2: {
            final int index = items.indexOf(selectedBookmark);
            if (index > -1) {
              adapter.prepareRemoval(index);
              items.remove(index);
              adapter.notifyItemRemoved(index);
              // Index -1 is never in selected, so this removes nothing; it runs to refresh the
              // count label and to pick the right bar.
              adapter.setSelected(-1, false);
            }
          }
          break;
        }
      }

      @Override
      public void pickFolder (final int folderId) {}

      @Override
      public BookmarkDatabase.Bookmark getSelectedBookmark () {
        return selectedBookmark;
      }
    });

    //// F O L D E R /////////////////////////////////////////////

    DIALOG_TAG = "bm_folder_choose";
    getBrowser().bookmarkCallbacks.put(DIALOG_TAG, new BookmarkDialog.BookmarkCallback() {
      @Override
      public void saveBookmark (final int action) {}

      @Override
      public void pickFolder (final int folderId) {
        // -1 is the lowest folder id accepted; any lower id returns without moving anything or
        // showing a toast.
        if (folderId >= -1) {
          final ArrayList<Integer> ids = new ArrayList<>();
          // Only Bookmark rows give ids, so a selected head row is skipped.
          for (final int index : adapter.selected) {
            final Object item = items.get(index);
            if (item instanceof BookmarkDatabase.Bookmark) {
              ids.add(((BookmarkDatabase.Bookmark) item).uniqueId);
            }
          }
          final BookmarkDatabase db = getBrowser().bookmarksDb;
          int count = -1;
          // The target must be a folder (type 1); any other target sets count to -2 and ends in
          // the failure toast.
          if (db.getType(folderId) == 1) {
            // a folder can not be moved into itself or one of its subfolders
            final ArrayList<Integer> filter = db.getAncestorIds(folderId);
            final StringBuilder builder = new StringBuilder();
            boolean nested = false;
            for (final int id : ids) {
              builder.append(id).append(",");
              if (filter.contains(id)) {
                nested = true;
                break;
              }
            }
            // Drops the trailing comma so the list reads like "4,8,15" inside IN (...).
            builder.setLength(builder.length() - 1);

            if (!nested) {
              final ContentValues values = new ContentValues();
              values.put("root", folderId);
              // Spot 0 puts the moved rows last in the target folder under the spot DESC order,
              // with ties ordered by unix.
              values.put("spot", 0);
              count = db.getWritableDatabase().update("bookmarks", values, "uniq IN (" + builder.toString() + ")", null);
            }
          } else {
            count = -2;
          }
          // update returns the number of changed rows; only a positive count opens the target
          // folder and shows that count. A nested move (-1), a non-folder target (-2) or zero rows
          // all show the failure toast.
          if (count > 0) {
            openFolder(folderId);
            getBrowser().settings.showToastText(getString(R.string.bm_move_done, count));
          } else {
            getBrowser().settings.showToastResource(R.string.bm_move_fail);
          }
        }
      }

      @Override
      public BookmarkDatabase.Bookmark getSelectedBookmark () {
        return selectedBookmark;
      }
    });

    DIALOG_TAG = "bm_folder_delete";
    getBrowser().confirmListeners.put(DIALOG_TAG, new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady () {
        dialog.setText(R.id.head, getString(R.string.bm_fldr_delete_head));
        dialog.setText(R.id.body, getString(R.string.bm_fldr_delete_body));
        dialog.setText(R.id.drop, getString(R.string.bm_fldr_delete_drop));
        dialog.setText(R.id.done, getString(R.string.bm_fldr_delete_done));
      }

      @Override
      public void onConfirmed (final boolean positive) {
        if (positive) {
          // The row leaves the list before the database delete, and deleteBookmark's return value
          // is shown in the toast as a count.
          final int index = items.indexOf(selectedBookmark);
          if (index > -1) {
            adapter.prepareRemoval(index);
            items.remove(index);
            adapter.notifyItemRemoved(index);
            adapter.setSelected(-1, false);
          }
          // selectedBookmark is deleted by id even when its row is no longer in items.
          final int deleted = getBrowser().bookmarksDb.deleteBookmark(selectedBookmark.uniqueId);
          getBrowser().settings.showToastText(getString(R.string.bm_fldr_delete_note, deleted));
        }
      }
    });

    DIALOG_TAG = "bm_bookmark_delete";
    getBrowser().confirmListeners.put(DIALOG_TAG, new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady () {
        dialog.setTextById(R.id.head, R.string.bm_item_delete_head);
        dialog.setTextById(R.id.body, R.string.bm_item_delete_body);
        dialog.setTextById(R.id.drop, R.string.bm_item_delete_drop);
        dialog.setTextById(R.id.done, R.string.bm_item_delete_done);
      }

      @Override
      public void onConfirmed (final boolean positive) {
        if (positive) {
          // The row leaves the list first; the toast reports success only when deleteBookmark
          // returns more than zero.
          final int index = items.indexOf(selectedBookmark);
          if (index > -1) {
            adapter.prepareRemoval(index);
            items.remove(index);
            adapter.notifyItemRemoved(index);
            adapter.setSelected(-1, false);
          }
          final boolean done = getBrowser().bookmarksDb.deleteBookmark(selectedBookmark.uniqueId) > 0;
          getBrowser().settings.showToastResource(done ? R.string.bm_item_delete_okay : R.string.bm_item_delete_nope);
        }
      }
    });

    DIALOG_TAG = "bm_pick_delete";
    getBrowser().confirmListeners.put(DIALOG_TAG, new ConfirmDialog.ConfirmListener() {
      @Override
      public void onViewReady () {
        dialog.setText(R.id.head, getString(R.string.bm_pick_delete_head));
        dialog.setText(R.id.body, getString(R.string.bm_pick_delete_body));
        dialog.setText(R.id.drop, getString(R.string.bm_pick_delete_drop));
        dialog.setText(R.id.done, getString(R.string.bm_pick_delete_done));
      }

      @Override
      public void onConfirmed (final boolean positive) {
        if (positive) {
          // Descending order keeps the lower indexes valid while removing. Example: selected [2,
          // 5] becomes [5, 2]; removing 5 first leaves row 2 in place, whereas removing 2 first
          // would shift old row 5 to 4.
          Collections.sort(adapter.selected, Collections.reverseOrder());
          final ArrayList<Integer> ids = new ArrayList<>(), indexes = new ArrayList<>();
          for (final int index : adapter.selected) {
            final Object item = items.get(index);
            if (item instanceof BookmarkDatabase.Bookmark) {
              ids.add(((BookmarkDatabase.Bookmark) item).uniqueId);
              items.remove(index);
              indexes.add(index);
            }
          }
          final BookmarkDatabase db = getBrowser().bookmarksDb;
          int count = 0;
          for (final int uniqueId : ids) {
            count += db.deleteBookmark(uniqueId);
          }
          getBrowser().settings.showToastText(getString(R.string.bm_pick_delete_note, count));
          // The selection is cleared before showBarForQuery, and the removals are reported in the
          // same descending order in which they were made.
          adapter.selected.clear();
          for (final int index : indexes) {
            adapter.notifyItemRemoved(index);
          }
          showBarForQuery();
        }
      }
    });

    //////////////////////////////////////////////////////////

    DIALOG_TAG = "bm_folder_create";
    getBrowser().promptCallbacks.put(DIALOG_TAG, new PromptDialog.PromptCallback() {
      @Override
      public void onReady () {
        dialog.applyText(R.id.head, getString(R.string.bm_folder_create_head));
        dialog.applyText(R.id.body, getString(R.string.bm_folder_create_body));
        dialog.applyText(R.id.drop, getString(R.string.bm_folder_create_drop));
        dialog.applyText(R.id.done, getString(R.string.bm_folder_create_done));
      }

      @Override
      public void onResumed () {
        dialog.focusInput();
      }

      @Override
      public void onTextChanged () {}

      @Override
      public void onConfirm (final String rawValue, final boolean positive) {
        if (positive) {
          boolean done = false;
          // The name is trimmed, and a blank name fails without touching the database.
          final String fixed = rawValue.trim();
          if (fixed.length() > 0) {
            // The folder goes into the folder being shown; an id above -1 counts as success.
            final int id = getBrowser().bookmarksDb.insertFolder(currentFolderId, fixed);
            if (id > -1) {
              done = true;
              reloadItems();
              int index = -1;
              // Finds the new folder's row after the reload so the list can scroll to it.
              for (final Object item : items) {
                if (item instanceof BookmarkDatabase.Bookmark) {
                  final BookmarkDatabase.Bookmark bookmark = (BookmarkDatabase.Bookmark) item;
                  if (bookmark.uniqueId == id) {
                    index = items.indexOf(bookmark);
                  }
                }
              }
              if (index > -1) {
                bookmarkList.scrollToPosition(index);
              }
            }
          }
          getBrowser().settings.showToastResource(done ? R.string.bm_folder_create_okay : R.string.bm_folder_create_nope);
        }
      }
    });

    DIALOG_TAG = "bm_folder_rename";
    getBrowser().promptCallbacks.put(DIALOG_TAG, new PromptDialog.PromptCallback() {
      @Override
      public void onReady () {
        // The input starts filled with the folder's current name.
        dialog.input.setText(selectedBookmark.name);
        dialog.applyText(R.id.head, getString(R.string.bm_folder_rename_head));
        dialog.applyText(R.id.body, getString(R.string.bm_folder_rename_body));
        dialog.applyText(R.id.drop, getString(R.string.bm_folder_rename_drop));
        dialog.applyText(R.id.done, getString(R.string.bm_folder_rename_done));
      }

      @Override
      public void onResumed () {
        dialog.focusInput();
      }

      @Override
      public void onTextChanged () {}

      @Override
      public void onConfirm (final String rawValue, final boolean positive) {
        if (positive) {
          boolean done = false;
          final String fixed = rawValue.trim();
          if (fixed.length() > 0 && getBrowser().bookmarksDb.renameBookmark(selectedBookmark.uniqueId, fixed)) {
            done = true;
            getBrowser().settings.showToastResource(R.string.bm_folder_rename_okay);
            // Updating the in-memory name lets just this row be rebound, without reloading the
            // list.
            selectedBookmark.name = fixed;
            final int index = items.indexOf(selectedBookmark);
            if (index > -1) {
              adapter.notifyItemChanged(index);
            }
          }
          // A blank name or a false result from renameBookmark both end here.
          if (!done) {
            getBrowser().settings.showToastResource(R.string.bm_folder_rename_nope);
          }
        }
      }
    });
  }

  //////////////////////////////////////////////////////////////
  //// O V E R R I D E /////////////////////////////////////////
  //////////////////////////////////////////////////////////////

  @Override
  public void onShown (final boolean resumed) {
    super.onShown(resumed);
    // && binds tighter than ||. Showing after a hide always returns to folder -1; a resume does so
    // only with no query, at folder -1, and when the first visible position is below 1.
    if (!resumed || searchQuery == null && currentFolderId == -1 && layoutManager.findFirstVisibleItemPosition() < 1) {
      openFolder(-1);
    }
  }

  @Override
  public void loadIcon () {
    super.loadIcon();
    // All rows are rebound after super.loadIcon runs.
    notifyDataChanged();
  }

  @Override
  public void onIconLoaded (final Drawable drawable) {
    // profileIcon is set in onViewCreated, so this relies on the view already existing.
    profileIcon.setImageDrawable(drawable);
  }
}
