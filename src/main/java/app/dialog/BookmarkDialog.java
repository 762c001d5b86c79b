/*
 * Dialog for editing one bookmark's name, link and parent folder, or only for picking a folder,
 * with the mode fixed by the "mode" argument read in onCreate. onViewCreated wires the buttons,
 * and updateMode switches between the edit panel and the folder panel. The folder panel's list is
 * filled by loadFolder through FolderAdapter from the children field. The folder chosen for the
 * edit panel travels as an Integer tag under R.id._root on folderNameView. finishWith and the mode
 * 1 paths set reported before dismissing, so onDismiss reports NO_VALUE only when no result was
 * sent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dralatix.neon.R;

import app.host.ActionRegistry;
import app.bookmarks.BookmarkDatabase;
import app.browser.BrowserActivity;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

/**
 * Mode 0 edits the bookmark returned by the callback. Mode 1 only picks a folder. Results go to
 * the callback registered in ActionRegistry.bookmarkCallbacks under the "bind" argument.
 */
public class BookmarkDialog extends BaseDialog {

    /**
     * Result and folder id that mean cancel or failure; it differs from -1, which this dialog uses
     * as the top-level folder shown as all bookmarks.
     */
    public static final int NO_VALUE = Integer.MIN_VALUE;

    public FolderAdapter folderAdapter;
    public View emptyView;
    public BookmarkCallback callback;
    public View root;
    public View editPanel;
    public View folderPanel;
    public EditText nameInput;
    public EditText linkInput;
    public TextView folderNameView;
    public TextView headerText;
    public View newFolderRow;
    public ImageView newFolderIcon;
    public RecyclerView folderList;
    /**
     * Dialog mode from the arguments, 0 to edit or 1 to pick; it stays fixed, while the updateMode
     * parameter only chooses which panel is visible.
     */
    public int mode;
    /**
     * Folder currently listed, set by loadFolder, with -1 for the top level; new folders are
     * created inside it, and Done in the folder panel returns it.
     */
    public int currentFolderId;
    public BookmarkDatabase.Bookmark bookmark;
    /**
     * Ancestor ids of currentFolderId from the database; the back button treats the second-to-last
     * entry as the parent, so navigation follows the stored tree rather than the visit order.
     */
    public ArrayList<Integer> breadcrumbs = new ArrayList<>();
    /**
     * Rows of the folder list, replaced on each loadFolder; FolderAdapter and the row click
     * handler index into it directly.
     */
    public ArrayList<BookmarkDatabase.Bookmark> children = new ArrayList<>();
    /**
     * Set once a result has been sent, so onDismiss does not also send a cancellation.
     */
    public boolean reported = false;
    public final Matcher urlMatcher = Pattern.compile(
            "^(javascript\\:.+|[a-z]+\\:\\/\\/.+)$",
            Pattern.CASE_INSENSITIVE
    ).matcher("");

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(
                getMainHost(),
                inflater,
                R.layout.dialog_bookmark,
                container,
                false
        );
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // The mode and callback must be read before super.onCreate and before onViewCreated, which uses both.
        Bundle args = getArguments();
        if (args != null) {
            this.mode = args.getInt("mode");
            requireArguments();
            this.callback = ActionRegistry.bookmarkCallbacks.get(args.getString("bind"));
        }
        super.onCreate(savedInstanceState);
    }

    // Only the base implementation, which marks the call as handled
    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onViewCreated(final View contentView, Bundle savedInstanceState) {
        this.root        = contentView;
        super.onViewCreated(
                contentView,
                savedInstanceState
        );

        // Only mode 0 requires a bookmark at this point.
        this.bookmark = this.callback.getSelectedBookmark();
        if (mode == 0 && this.bookmark == null) {
            // Nothing to edit
            dismiss();
            return;
        }

        // Gather views
        this.editPanel = contentView.findViewById(R.id.___E);
        this.folderPanel = contentView.findViewById(R.id.___C);
        this.nameInput = contentView.findViewById(R.id.name);
        this.linkInput = contentView.findViewById(R.id.data);
        this.folderNameView = contentView.findViewById(R.id.fldr);
        this.headerText = contentView.findViewById(R.id.head);
        this.newFolderRow = contentView.findViewById(R.id.ndui);
        this.newFolderIcon = contentView.findViewById(R.id.nico);
        this.folderList = contentView.findViewById(R.id.list);
        this.emptyView = contentView.findViewById(R.id.none);

        // The adapter is created and kept in folderAdapter in one step, because loadFolder
        // notifies it later.
        this.folderList.setLayoutManager(new LinearLayoutManager(getMainActivity().getApplicationContext()));
        this.folderList.setAdapter(this.folderAdapter = new FolderAdapter());

        // Set up click listeners
        contentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the edit panel goes away, and the list then opens
                // at the folder in the R.id._root tag, which must already hold an Integer.
                hideKeyboard();
                updateMode(1);
                // The R.id._root tag on folderNameView holds the chosen folder id as an Integer.
                // It is set below for type 2 bookmarks and when a folder is confirmed.
                loadFolder(((Integer)
                        folderNameView.getTag(
                            R.id._root
                        )
                ).intValue());
            }
        });
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With at least two ancestors, the list moves up one level; otherwise the tap goes
                // to the cancel button, which returns to the edit panel in mode 0 and reports
                // NO_VALUE in mode 1.
                if (breadcrumbs.size() > 1) {
                    loadFolder(breadcrumbs.get(breadcrumbs.size() - 2).intValue());
                } else {
                    contentView.findViewById(
                            R.id.drop
                    ).performClick();
                }
            }
        });

        final View delete = contentView.findViewById(R.id.delete);
        final EditText newFolderInput = contentView.findViewById(R.id.ndui_edit);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A plain tap only shows a hint; deletion needs the long press below.
                getMainActivity().settings.showToastResource(R.string.bm_long_press_delete);
            }
        });
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // deleteBookmark returns a count, and only a positive count counts as success; the
                // callback then receives 2.
                if (getMainActivity().bookmarksDb.deleteBookmark(bookmark.uniqueId) > 0) {
                    getMainActivity().settings.showToastResource(R.string.bm_item_delete_okay);
                    finishWith(BookmarkDialog.this, 2);
                } else {
                    getMainActivity().settings.showToastResource(R.string.something_went_wrong);
                }
                return true;
            }
        });

        // New folder
        contentView.findViewById(R.id.ndir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the new-folder row. The icon switches between plus and close.
                if (newFolderRow.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    newFolderIcon.setImageResource(R.drawable.fa_light_folder_plus);
                    newFolderRow.setVisibility(View.GONE);
                    return;
                }
                newFolderIcon.setImageResource(R.drawable.fa_light_xmark);
                newFolderRow.setVisibility(View.VISIBLE);
                // The field is cleared each time the row opens and focused with the cursor at the
                // end, and the soft keyboard is asked to show for it.
                newFolderInput.setText("");
                newFolderInput.requestFocus();
                newFolderInput.setSelection(newFolderInput.getText().length());
                ((InputMethodManager) getMainActivity().getSystemService("input_method"))
                        .showSoftInput(newFolderInput, 0);
            }
        });
        newFolderInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, int keyCode, KeyEvent event) {
                // Only the down event of the Enter key is handled. Everything else passes through.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                boolean created = false;
                String folderName       = newFolderInput.getText().toString();
                // An empty name shows a toast and creates nothing; the name is used untrimmed.
                if (folderName.length() > 0) {
                    // The folder is created inside the listed folder; a value of -1 or below
                    // counts as failure, and anything else is taken as the new folder's id.
                    int newFolderId = getMainActivity().bookmarksDb.insertFolder(
                            currentFolderId,
                            folderName
                    );
                    if (newFolderId > -1) {
                        // Reloading the listed folder brings the new row into children; the loop
                        // finds its index so the list can scroll to it, and no scroll happens if
                        // it is absent.
                        loadFolder(
                                currentFolderId
                        );
                        int position = -1;
                        for (BookmarkDatabase.Bookmark child : children) {
                            if (child.uniqueId == newFolderId) {
                                position = children.indexOf(child);
                            }
                        }
                        if (position > -1) {
                            folderList.scrollToPosition(position);
                        }

                        created  = true;
                    } else {
                        getMainActivity().settings.showToastResource(
                                R.string.something_went_wrong
                        );
                    }
                } else {
                    getMainActivity().settings.showToastResource(
                            R.string.bm_invalid_folder_name
                    );
                }

                final boolean closePanel = created;
                // After 50 ms, a success clicks the toggle, which hides the keyboard, resets the
                // icon and hides the row; a failure or an empty name puts focus back into the
                // field.
                newFolderInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closePanel)
                            contentView.findViewById(R.id.ndir).performClick();
                        else
                            newFolderInput.requestFocus();
                    }
                        }, 50L);
                // Returning true consumes the Enter key, so the field does not also act on it.
                return true;
            }
        });

        contentView.findViewById(R.id.drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Cancel has three outcomes: mode 1 reports NO_VALUE and closes; mode 0 with the
                // folder panel open returns to the edit panel; mode 0 in the edit panel finishes
                // with NO_VALUE.
                if (mode == 1) {
                    callback.pickFolder(NO_VALUE);
                    reported = true;
                    dismiss();
                } else if (folderPanel.getVisibility() == View.VISIBLE) {
                    updateMode(0);
                } else {
                    finishWith(BookmarkDialog.this, NO_VALUE);
                }
            }
        });

        // Proceed action
        contentView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 1 reports a saved edit; each failed write below replaces it with NO_VALUE.
                int result = 1;
                if (editPanel.getVisibility() == View.VISIBLE) {
                    final String name      = nameInput.getText().toString().trim();
                    final String link     = linkInput.getText().toString().trim();
                    int folderId                     = ((Integer) folderNameView.getTag(R.id._root)).intValue();
                    if (name.length() == 0) {
                        getMainActivity().settings.showToastResource(R.string.bm_link_edit_name_fail);
                        return;
                    }
                    if (!urlMatcher.reset(link).matches()) {
                        getMainActivity().settings.showToastResource(R.string.bm_link_edit_link_fail);
                        return;
                    }
                    // Only a target whose type is 1 is accepted as a folder.
                    if (getMainActivity().bookmarksDb.getType(folderId) != 1) {
                        getMainActivity().settings.showToastResource(R.string.bm_link_edit_root_fail);
                        return;
                    }
                    // Rename, link update and move are separate writes, so a failure at a later
                    // step leaves the earlier ones in place and the callback gets NO_VALUE.
                    if (getMainActivity().bookmarksDb.renameBookmark(bookmark.uniqueId, name)) {
                        SQLiteDatabase database = getMainActivity().bookmarksDb.getWritableDatabase();
                        ContentValues dataValues = new ContentValues();
                        dataValues.put("data", link);
                        if (database.update("bookmarks", dataValues, "uniq = ?",
                                new String[]{String.valueOf(bookmark.uniqueId)}) > -1) {
                            BookmarkDatabase db = getMainActivity().bookmarksDb;
                            int movedId = bookmark.uniqueId;
                            boolean moved;
                            // Don't move a bookmark into its own subtree
                            if (db.getType(folderId) == 1 && !db.getAncestorIds(folderId).contains(movedId)) {
                                SQLiteDatabase moveDatabase = db.getWritableDatabase();
                                ContentValues rootValues = new ContentValues();
                                rootValues.put("root", folderId);
                                // The move puts the bookmark at spot 0 of the target folder.
                                rootValues.put("spot", 0);
                                moved = moveDatabase.update("bookmarks", rootValues, "uniq = ?",
                                        new String[]{String.valueOf(movedId)}) > -1;
                            } else {
                                moved = false;
                            }
                            if (moved) {
                                // Unless the target is the favorites folder, its id is saved under
                                // "bookmarks.root" as a string.
                                if (getMainActivity().bookmarksDb.getFavoritesId(false) != folderId) {
                                    getMainActivity().prefs.put(
                                            "bookmarks.root", String.valueOf(folderId));
                                }
                                getMainActivity().settings.showToastResource(R.string.bm_edit_done);
                            } else {
                                getMainActivity().settings.showToastResource(R.string.something_went_wrong);
                                result = NO_VALUE;
                            }
                        } else {
                            getMainActivity().settings.showToastResource(R.string.something_went_wrong);
                            result = NO_VALUE;
                        }
                    } else {
                        getMainActivity().settings.showToastResource(R.string.something_went_wrong);
                        result = NO_VALUE;
                    }
                    // Reached on success and on every write failure, so the dialog closes either
                    // way; only the validation failures above keep it open.
                    finishWith(BookmarkDialog.this, result);
                } else {
                    // While the new-folder row is open, Done submits that name by sending a
                    // synthetic Enter down event, which runs the onKey handler above.
                    if (newFolderRow.getVisibility() == View.VISIBLE) {
                        newFolderInput.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
                        return;
                    }
                    // In mode 0, the listed folder becomes the tag value and the edit panel
                    // returns showing its name; in mode 1, the folder id goes straight to the
                    // callback.
                    if (mode == 0) {
                        folderNameView.setTag(R.id._root, currentFolderId);
                        updateMode(0);
                    } else {
                        callback.pickFolder(currentFolderId);
                        reported = true;
                        dismiss();
                    }
                }
            }
        });

        // Set up with initial state/data
        if (mode == 0) {
            // Only type 2 bookmarks get their parent folder, name and link copied into the form.
            if (bookmark.type == 2) {
                folderNameView.setTag(R.id._root, bookmark.parentId);

                nameInput.setText(bookmark.name);
                this.linkInput.setText(bookmark.data);
            }
        }
        // Shows the panel for the dialog's mode; in mode 1 this also loads the top-level folder.
        updateMode(mode);
    }


    // ------------------ UTILITY -------------------

    public final BrowserActivity getMainActivity() {
        // The host must be a BrowserActivity, because the database, settings and prefs all come
        // from it.
        return (BrowserActivity) getActivity();
    }
    /**
     * Hides the soft keyboard for whichever view has focus in the dialog window, and returns early
     * if the dialog, its window or a focused view is missing.
     */
    public void hideKeyboard() {
        final Dialog        dialog        = getDialog();
        if (dialog == null) return;
        Window window                     = dialog.getWindow();
        if (window == null) return;
        final View focused                         = window.getCurrentFocus();
        if (focused == null) return;
        (
                (InputMethodManager) getMainActivity().getSystemService(
                        "input_method"
                )
        )   .hideSoftInputFromWindow(
                focused.getWindowToken(),
                0
        );
    }
    /**
     * The parameter picks the panel: 0 for edit, 1 for the folder list, and any other value hides
     * both panels and Done. Cancel is relabelled each time. In panel 1, the top-level folder is
     * loaded only in dialog mode 1; in mode 0, the caller loads the chosen folder instead.
     */
    public final void updateMode(int mode) {
        TextView delete         = root.findViewById(R.id.drop);
        TextView        proceed = root.findViewById(R.id.done);
        delete.setText(R.string.bm_dialog_cancel);

        if (mode == 0) {
            // Editing individual bookmark
            editPanel.setVisibility(View.VISIBLE);
            folderPanel.setVisibility(View.GONE);

            // The tag is unboxed here, so it must be set before panel 0 is shown; -1 shows all
            // bookmarks, and an id with no stored bookmark shows the unknown label.
            int folderId = (Integer) this.folderNameView.getTag(R.id._root);
            if (folderId == -1) {
                folderNameView.setText(R.string.bm_all_bookmarks);
            } else {
                BookmarkDatabase.Bookmark folder = getMainActivity().bookmarksDb.getBookmark(folderId);
                if (folder != null) {
                    folderNameView.setText(folder.name);
                } else {
                    folderNameView.setText(
                            R.string.bm_unknown
                    );
                }
            }

            proceed.setVisibility(View.VISIBLE);
            proceed.setText(R.string.bm_dialog_save);
        } else if (mode == 1) {
            // Picking folder
            editPanel.setVisibility(View.GONE);
            this.folderPanel.setVisibility(View.VISIBLE);
            this.newFolderRow.setVisibility(View.GONE);
            this.newFolderIcon.setImageResource(
                    R.drawable.fa_light_folder_plus
            );
            proceed.setVisibility(View.VISIBLE);
            proceed.setText(R.string.bm_dialog_choose);
            if (this.mode == 1) {
                loadFolder(
                        -1
                );
            }
        } else {
            editPanel.setVisibility(View.GONE);
            this.folderPanel.setVisibility(View.GONE);
            proceed.setVisibility(View.GONE);
        }
    }



    /**
     * Updates the header, current id, breadcrumbs and children together, then refreshes the
     * adapter. An empty folder swaps the list for emptyView, and a non-empty one shows the list
     * scrolled to the top.
     */
    public final void loadFolder(int id) {
        // Update header
        if (id == -1) {
            this.headerText.setText(R.string.bm_all_bookmarks);
        } else {
            BookmarkDatabase.Bookmark folder = getMainActivity().bookmarksDb.getBookmark(id);
            if (folder != null) {
                this.headerText.setText(folder.name);
            } else {
                this.headerText.setText(R.string.bm_unknown);
            }
        }

        // Load entries
        this.currentFolderId    = id;
        this.breadcrumbs        = getMainActivity().bookmarksDb.getAncestorIds(id);
        // The list is replaced rather than edited, so notifyDataSetChanged must follow before the
        // adapter reads it again.
        this.children           = getMainActivity().bookmarksDb.listChildren(id, true);
        this   .folderAdapter.notifyDataSetChanged();
        if (this.children.size() == 0) {
            this.folderList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.folderList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.folderList.scrollToPosition(0);
        }
    }

    /**
     * Row view for one child folder; tapping it descends into that folder.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView        icon;
        public TextView title;
        public FolderViewHolder(ViewGroup parent) {
            super(ThemeHelper.inflate(
                    BookmarkDialog.this.getMainHost(),
                            R.layout.element_bookmark_folder,
                                    parent,
                                            false
                    )
            );
            this.icon           = itemView.findViewById(R.id.icon);
            this.           title   = itemView.findViewById(R.id.name);
            // Opens the child at the index returned by getBindingAdapterPosition().
            this.itemView    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // getBindingAdapterPosition picks the tapped entry from the current children list.
                loadFolder(children.get(
                    FolderViewHolder.this.getBindingAdapterPosition()
                )   .uniqueId);
                }
            });
        }
    }

    /**
     * reported is set before dismissing so onDismiss does not send a second result.
     */
    public static void finishWith(BookmarkDialog dialog, int result) {
        // The callback is told first, then reported is set, and then dismiss triggers onDismiss,
        // which sees reported and sends nothing more.
        dialog.callback.saveBookmark(result);
        dialog.reported = true;
        dialog.dismiss();
    }

    /**
     * Reads children directly, so once notified it reflects whatever list loadFolder last
     * installed.
     */
    public class FolderAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(parent);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            BookmarkDatabase.Bookmark folder = children.get(position);
            // A folder whose timestamp is within the last 10 seconds gets the folder-plus icon;
            // with currentTimeSeconds at 1000, a timestamp of 995 shows it and 985 does not.
            folderHolder.icon       .setImageResource(folder.timestamp > (
                UiUtils.currentTimeSeconds() - 10L) ? R.drawable.fa_solid_folder_plus :
                R.drawable.fa_solid_folder);
            folderHolder.title.setText            (folder.name);
        }
        @Override
        public int getItemCount(       ) { return children.size(); }
    }
    /**
     * The "bind" tag must name a callback registered in ActionRegistry.bookmarkCallbacks before the dialog is created.
     */
    public static    BookmarkDialog newInstance(int mode, boolean lazy,
                                             String bindTag) {
        // Packs mode, lazy and the bind tag; onCreate reads mode and bind back from these
        // arguments.
        Bundle args                     = new Bundle();
        BookmarkDialog fragment      = new BookmarkDialog();
        args.putInt       ("mode", mode);
        args.putBoolean("lazy", lazy);
        args.putString("bind", bindTag);
        fragment.setArguments(args);
        return fragment;
    }
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nothing is reported while the host is saving state; otherwise, a close without a result
        // reports NO_VALUE through saveBookmark in mode 0 and through pickFolder in any other
        // mode.
        if (!isStateSaved() && !reported) {
            // Report a cancellation if the dialog closed without a result
            if (mode == 0) {
                callback.saveBookmark(NO_VALUE);
                reported = true;
                dismiss();
            } else {
                callback.pickFolder(NO_VALUE);
                reported = true;
                dismiss();
            }
        }
    }

    /**
     * Supplies the bookmark to edit and receives results: pickFolder gets a folder id or NO_VALUE,
     * and saveBookmark gets 1 after a save, 2 after a delete, or NO_VALUE.
     */
    public static abstract class BookmarkCallback {

        public abstract BookmarkDatabase.Bookmark getSelectedBookmark();
        public abstract void pickFolder    (int folderId);
        public abstract void saveBookmark (int result);
    }
}
