/*
 * Drives the bookmarks screen under Robolectric. Each test builds the browser, writes bookmarks
 * straight into its database, agrees to consent and shows the bookmarks frame. It then clicks
 * rows, row menus and dialogs, and checks both the database and the rows drawn again. After every
 * click the main looper is drained, so fragment transactions and posted work finish before the
 * next lookup. Rows are found by forcing a measure and layout of the list by hand.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.adapter.DragCallback;
import app.dialog.BookmarkDialog;
import app.dialog.ConfirmDialog;
import app.dialog.PromptDialog;
import app.host.ActionRegistry;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Hidden fragments are skipped, and when several visible ones match, the last in the manager's
   * list wins; null comes back if none matches.
   */
  private static <T extends Fragment> T shown(A.Main browser, Class<T> type) {
    T found = null;
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (type.isInstance(f) && !f.isHidden()) found = type.cast(f);
    return found;
  }

  private static BookmarkFragment open(A.Main browser) {
    // Consent is agreed to first, and each step is followed by a drain so the transaction has
    // committed before the fragment is looked up.
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    browser.tabController.showFrame("bookmarks");
    idle();
    return shown(browser, BookmarkFragment.class);
  }

  private static View row(BookmarkFragment bookmarks, int position) {
    // A RecyclerView binds no holders until it is laid out; the 10000 px height binds every seeded
    // row, so the lookup below finds a holder for the positions these tests use.
    bookmarks.bookmarkList.measure(0, 0);
    bookmarks.bookmarkList.layout(0, 0, 1000, 10000);
    return bookmarks.bookmarkList.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Picks an entry of the row menu that is open. */
  private static void menu(int entry) {
    // The latest popup comes from the application shadow; its entries are children of the items
    // group in display order, so the index is the menu position.
    View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
    ((ViewGroup) items).getChildAt(entry).performClick();
    idle();
  }

  private static void prompt(A.Main browser, String text) {
    // The text is set before the done click, so the click sees the new value.
    PromptDialog prompt = shown(browser, PromptDialog.class);
    ((EditText) prompt.getView().findViewById(R.id.edit)).setText(text);
    prompt.getView().findViewById(R.id.done).performClick();
    // the focus hook, due 100 ms after the dialog showed, finds it closed
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  private static ArrayList<String> names(BookmarkDatabase db, int folder) {
    ArrayList<String> names = new ArrayList<>();
    // Names keep the order that listChildren returns, and that order is what the assertions
    // compare.
    for (BookmarkDatabase.Bookmark bookmark : db.listChildren(folder, false)) names.add(bookmark.name);
    return names;
  }

  @Test
  public void aBookmarkOpensInTheTabAndAFolderIsCreatedRenamedAndDeleted() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    BookmarkDatabase db = browser.bookmarksDb;
    // Parent -1 is the same folder that names(db, -1) reads back below.
    db.insertItem(-1, "Example", "https://example.org/");
    BookmarkFragment bookmarks = open(browser);

    bookmarks.getView().findViewById(R.id.new_folder).performClick();
    idle();
    // 100 ms after it shows, the prompt puts the cursor and the keyboard in its field
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(shown(browser, PromptDialog.class).getView().findViewById(R.id.edit).isFocused());
    assertTrue(shadowOf((InputMethodManager) browser.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    prompt(browser, "Work");
    assertEquals("[Work, Example]", names(db, -1).toString());

    // Position 0 is the head row, so position 1 is the new folder.
    row(bookmarks, 1).findViewById(R.id.more).performClick();
    // Entry 0 of the row menu leads to the rename prompt; entry 1 leads to the delete
    // confirmation.
    menu(0);
    prompt(browser, "Home");
    assertEquals("[Home, Example]", names(db, -1).toString());
    assertEquals("Home", ((TextView) row(bookmarks, 1).findViewById(R.id.name)).getText().toString());

    row(bookmarks, 1).findViewById(R.id.more).performClick();
    menu(1);
    shown(browser, ConfirmDialog.class).getView().findViewById(R.id.done).performClick();
    idle();
    assertEquals("[Example]", names(db, -1).toString());

    // With the folder gone, the bookmark has moved up to position 1; tapping it loads its address
    // in the visible tab's web view.
    row(bookmarks, 1).performClick();
    idle();
    TabFragment tab = shown(browser, TabFragment.class);
    assertEquals("https://example.org/", shadowOf(tab.webView).getLastLoadedUrl());
  }

  @Test
  public void bookmarksAreFoundWithEveryMatchMarkedMovedBySelectionAndReorderedByDrag() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    BookmarkDatabase db = browser.bookmarksDb;
    // insertFolder returns the new folder's id, which is used later as the move target and as the
    // expected current folder.
    int folder = db.insertFolder(-1, "Folder");
    db.insertItem(-1, "Abc abc", "https://a.example/");
    db.insertItem(-1, "Other", "https://b.example/");
    BookmarkFragment bookmarks = open(browser);

    bookmarks.getView().findViewById(R.id.search).performClick();
    // The filter applies as soon as the text is set, with no drain. Only one name holds the query,
    // and the head row is not among the results, so one item is left.
    bookmarks.searchInput.setText("abc");
    assertEquals(1, bookmarks.items.size());
    Spanned title = (Spanned) ((TextView) row(bookmarks, 0).findViewById(R.id.name)).getText();
    // Both "Abc" and "abc" get a highlight span, so matching ignores case and marks every hit, not
    // only the first.
    assertEquals(2, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);
    bookmarks.getView().findViewById(R.id.search_clear).performClick();

    // head, Folder, Abc abc, Other: select both bookmarks and move them into the folder
    row(bookmarks, 2).performLongClick();
    // After the long click starts a selection, a plain click adds the row to it instead of opening
    // it, and the pick bar shows.
    row(bookmarks, 3).performClick();
    assertEquals(View.VISIBLE, bookmarks.pickBar.getVisibility());
    bookmarks.getView().findViewById(R.id.pick_move).performClick();
    idle();
    assertTrue(shown(browser, BookmarkDialog.class) != null);
    // The folder picker reports its choice through the callback registered under this key, so
    // calling it directly does what a tap in the picker would. After the move the fragment shows
    // the target folder.
    ActionRegistry.bookmarkCallbacks.get("bm_folder_choose").pickFolder(folder);
    assertEquals("[Abc abc, Other]", names(db, folder).toString());
    assertEquals(folder, bookmarks.currentFolderId);

    // drag the second row above the first
    RecyclerView list = bookmarks.bookmarkList;
    // Inside the folder row 0 is again the head, so positions 1 and 2 hold Abc abc and Other.
    // Laying out first gives them holders.
    row(bookmarks, 0);
    // onMove gets the source holder and then the target holder, and the new order must reach the
    // database.
    new DragCallback(bookmarks.adapter) {}.onMove(list,
        list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
    assertEquals("[Other, Abc abc]", names(db, folder).toString());
  }
}
