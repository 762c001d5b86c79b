/*
 * Resolves each row in three steps: kindOf gives the item's kind, the holders map gives the holder
 * class for that kind, and viewTypes turns the class into a view type number. onCreateViewHolder
 * then builds the holder by reflection, and onBindViewHolder passes it the raw item. The selection
 * is kept here as a list of positions that the holders read when they bind. Several methods only
 * forward to another name (setSelected to onCheckChanged to onSelectionChanged, highlight to
 * formatTitle, unbindItem to prepareRemoval). A subclass that overrides a later name therefore
 * also changes what callers of the earlier names get.
 */
package app.bookmarks.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import app.browser.BrowserActivity;
import app.common.ListItem;
import app.theme.RuleViewHolder;
import app.theme.TabController;
import app.ui.ElevatedFragment;

/**
 * One list adapter for the bookmarks, history, downloads and home screens. Each item names its
 * kind (a String item is its own kind, a Bundle has it under "type", a ListItem gives getKind()),
 * and the kind map picks the holder class, built as (BrowserActivity, adapter, parent). Screens
 * subclass it and override the hooks they need.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final BrowserActivity activity;
  public final ArrayList<Object> items;
  public final Map<String, Class<?>> holders;
  /** Holder classes in order of first use; a class's index is its view type. */
  public final ArrayList<Class<?>> viewTypes = new ArrayList<>();
  /** Positions of the selected rows. */
  public final ArrayList<Integer> selected = new ArrayList<>();
  /**
   * The same list object as selected, not a copy, so a change made through either name shows in
   * both.
   */
  public final ArrayList<Integer> selectedItems = selected;

  public BookmarkAdapter (final BrowserActivity activity, final ArrayList<Object> items, final Map<String, Class<?>> holders) {
    this.activity = activity;
    this.items = items;
    this.holders = holders;
  }

  //////////////////////////////////////////////////////////////

  public static String kindOf (final Object item) {
    if (item instanceof String) return (String) item;
    if (item instanceof Bundle) return ((Bundle) item).getString("type");
    if (item instanceof ListItem) return ((ListItem) item).getKind();
    return null;
  }

  @Override
  public int getItemCount () {
    return items.size();
  }

  @Override
  public int getItemViewType (final int position) {
    final Class<?> type = holders.get(kindOf(items.get(position)));
    // Types are numbered in the order their classes are first met, so the first two distinct
    // holder classes get 0 and 1. The list only grows, so a number keeps its class for the
    // adapter's life.
    if (!viewTypes.contains(type)) viewTypes.add(type);
    return viewTypes.indexOf(type);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder (@NonNull final ViewGroup parent, final int viewType) {
    try {
      // Every holder class needs a public constructor taking exactly (BrowserActivity,
      // BookmarkAdapter, ViewGroup), because getConstructor finds only public ones.
      return (RecyclerView.ViewHolder) viewTypes.get(viewType)
          .getConstructor(BrowserActivity.class, BookmarkAdapter.class, ViewGroup.class)
          .newInstance(activity, this, parent);
    } catch (ReflectiveOperationException e) {
      // A constructor's own exception arrives wrapped in InvocationTargetException, so its cause
      // is unwrapped to show the real failure.
      throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
    }
  }

  /**
   * Every holder class must extend RuleViewHolder, or the cast in the body throws.
   */
  @Override
  public void onBindViewHolder (@NonNull final RecyclerView.ViewHolder holder, final int position) {
    ((RuleViewHolder) holder).bind(items.get(position));
  }

  //////////////////////////////////////////////////////////////

  public int selectedCount () {
    return selected.size();
  }

  public int getSelectedCount () {
    return selectedCount();
  }

  /** Selection hook of the rows; the screens override one of its names. */
  public void setSelected (final Integer index, final boolean checked) {
    onCheckChanged(index, checked);
  }

  public void onCheckChanged (final Integer index, final boolean checked) {
    onSelectionChanged(index, checked);
  }

  public void onSelectionChanged (final Integer index, final boolean checked) {
    if (checked) {
      selected.add(index);
    } else {
      // index is an Integer, so this removes the matching position by value, not the element at
      // that index.
      selected.remove(index);
    }
  }

  /**
   * Called while the row at position is still in items, before it is removed: its selection goes
   * and the selected positions below it move up by one.
   */
  public void prepareRemoval (final int position) {
    // E.g. selected [2, 5, 7] with row 5 removed becomes [2, 6].
    selected.remove(Integer.valueOf(position));
    for (int i = 0; i < selected.size(); i++) {
      if (selected.get(i) > position) selected.set(i, selected.get(i) - 1);
    }
  }

  public void unbindItem (final int position) {
    prepareRemoval(position);
  }

  //////////////////////////////////////////////////////////////

  /** Search highlight of a row text; the screens override one of its names. */
  public CharSequence highlight (final String text) {
    return formatTitle(text);
  }

  public CharSequence formatTitle (final String text) {
    return text;
  }

  /** Moves the item in the list; a drag calls it for every step. */
  public void onItemMoved (final int from, final int to) {
    // E.g. moving from 1 to 3 in [a, b, c, d] removes b, leaving [a, c, d], then inserts it at 3
    // to give [a, c, d, b].
    items.add(to, items.remove(from));
    notifyItemMoved(from, to);
  }

  public void startDrag (final RecyclerView.ViewHolder holder) {}

  /** An action asked for by a row; the screen answers it. */
  public Object onItemAction (final Object data) {
    return null;
  }

  /** Loads url in the tab used last, or in a new tab when there is none. */
  public void openInTab (final String url) {
    final TabController tabs = activity.tabController;
    // Walks tabOrder from the end and takes the last tag that starts with "tab-"; other entries
    // are passed over.
    for (int i = tabs.tabOrder.size() - 1; i > -1; i--) {
      if (tabs.tabOrder.get(i).startsWith("tab-")) {
        tabs.navigateTab(tabs.tabOrder.get(i), url);
        return;
      }
    }
    final Bundle extras = new Bundle();
    extras.putString("url", url);
    tabs.dispatchTransaction(extras);
  }

  /** The screen now shown by the browser, or null when it is not one of the app's. */
  public ElevatedFragment currentFragment () {
    final Fragment fragment = activity.tabController.getVisibleTab();
    return fragment instanceof ElevatedFragment ? (ElevatedFragment) fragment : null;
  }
}
