/*
 * Binds a BookmarkDatabase.Bookmark to the row and routes its gestures to the adapter. Type 1 is a
 * folder, and any other type is a link whose data is the URL. The listeners are set once in the
 * constructor and read the bookmark field that bind replaces, so one holder serves whichever row
 * it is bound to. Taps check adapter.selectedCount first, so selection mode wins over opening. The
 * menu turns its choice into a Bundle with "action" and "index" for the adapter's onItemAction.
 */
package app.bookmarks.holder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import app.menu.PopupMenu;
import app.theme.RuleViewHolder;

/**
 * A folder or bookmark row. A tap opens the folder or loads the bookmark in the tab; while rows
 * are selected, taps and long presses toggle the selection. The handle drags the row, the menu
 * edits (renames) or deletes it.
 */
public class BookmarkItemHolder extends RuleViewHolder {
  public final ImageView icon;
  public final TextView name;
  public final TextView link;
  /**
   * Null until bind receives a Bookmark; the click and menu listeners return early while it is.
   */
  public BookmarkDatabase.Bookmark bookmark;

  @SuppressLint("ClickableViewAccessibility")
  public BookmarkItemHolder (final BrowserActivity activity, final BookmarkAdapter adapter, final ViewGroup parent) {
    super(activity, adapter, parent, R.layout.element_bookmark_item);
    icon = itemView.findViewById(R.id.icon);
    name = itemView.findViewById(R.id.name);
    link = itemView.findViewById(R.id.link);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        if (adapter.selectedCount() > 0) {
          toggleSelection();
        } else if (bookmark != null) {
          if (bookmark.type == 1) {
            // The folder's uniqueId goes to the screen, which opens it.
            adapter.onItemAction(bookmark.uniqueId);
          } else {
            adapter.openInTab(bookmark.data);
          }
        }
      }
    });
    itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick (final View view) {
        toggleSelection();
        // Returning true consumes the long press, so no click follows it.
        return true;
      }
    });
    itemView.findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        toggleSelection();
      }
    });
    itemView.findViewById(R.id.drag).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch (final View view, final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          // Only the first touch starts the drag; returning false below leaves the event to the
          // handle's other handlers.
          adapter.startDrag(BookmarkItemHolder.this);
        }
        return false;
      }
    });
    itemView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (final View view) {
        if (bookmark == null) return;
        // Read when the menu opens. The same flag picks both the labels and the action names, so
        // the two always agree.
        final boolean folder = bookmark.type == 1;
        // The menu ids are the row actions the bookmarks screen answers.
        new PopupMenu(view, activity, new ArrayList<Bundle>() {{
          if (folder) {
            add(PopupMenu.createItem(R.drawable.fa_light_pen, R.string.bm_folder_rename_head, 0));
            add(PopupMenu.createItem(R.drawable.fa_light_trash_can, R.string.bm_fldr_delete_head, 1));
          } else {
            add(PopupMenu.createItem(R.drawable.fa_light_pen, R.string.bm_item_edit_head, 0));
            add(PopupMenu.createItem(R.drawable.fa_light_trash_can, R.string.bm_item_delete_head, 1));
          }
        }}) {
          @Override
          public void onItemSelected (final Object action) {
            final Bundle data = new Bundle();
            // action is the id given to createItem: 0 for the edit or rename item, 1 for delete.
            if ((Integer) action == 0) {
              data.putString("action", folder ? "folder-rename" : "bookmark-edit");
            } else {
              data.putString("action", folder ? "folder-delete" : "bookmark-delete");
            }
            // The adapter position tells the screen which row the action is for.
            data.putInt("index", getBindingAdapterPosition());
            adapter.onItemAction(data);
          }
        };
      }
    });
  }

  @Override
  public void bind (final Object item) {
    // An item that is not a Bookmark leaves the row as it was.
    if (!(item instanceof BookmarkDatabase.Bookmark)) return;
    bookmark = (BookmarkDatabase.Bookmark) item;
    name.setText(adapter.formatTitle(bookmark.name));
    if (bookmark.type == 1) {
      link.setVisibility(View.GONE);
      icon.setImageResource(R.drawable.fa_solid_folder);
    } else {
      link.setVisibility(View.VISIBLE);
      link.setText(adapter.formatTitle(bookmark.data));
      // With no icon cache, or no cached favicon for the URL, the globe icon is shown.
      final Bitmap favicon = activity.iconCache == null ? null : activity.iconCache.getIcon(bookmark.data);
      if (favicon != null) {
        icon.setImageBitmap(favicon);
      } else {
        icon.setImageResource(R.drawable.fa_light_globe);
      }
    }
    // The position is looked up in items, as the holder's own is not settled while it binds.
    itemView.setBackgroundColor(adapter.selected.contains(adapter.items.indexOf(item)) ? activity.themeManager.resolveColorAttr(R.attr.colorSelectBG) : 0);
  }
}
