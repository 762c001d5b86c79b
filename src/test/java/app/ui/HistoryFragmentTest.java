/*
 * Checks the history screen end to end. Rows go straight into the history table with a session,
 * url, title and a time in seconds. The history frame is then shown, and its items, laid-out rows,
 * search highlighting, deletion of a selected entry and the tap on a row are checked. Items mix
 * Bundle date headers with HistoryItem entries, so every size counts both.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.bookmarks.HistoryDatabase;
import app.dialog.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static View row(HistoryFragment history, int position) {
    // Measuring and laying out binds holders, so the position lookup finds the row.
    history.recycler.measure(0, 0);
    history.recycler.layout(0, 0, 1000, 10000);
    return history.recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  private static void visit(A.Main browser, String url, String title, long unix) {
    ContentValues values = new ContentValues();
    // Every row uses session 1; unix is in seconds, like the now value the test computes.
    values.put("session", 1);
    values.put("url", url);
    values.put("title", title);
    values.put("unix", unix);
    browser.browsingHistory.getWritableDatabase().insert("history", null, values);
  }

  @Test
  public void historyListsEntriesByDateSearchesAndDeletesASelectedEntry() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    long now = System.currentTimeMillis() / 1000;
    visit(browser, "https://old.example/", "Old beta", now - 3 * 86400);
    visit(browser, "https://a.example/", "Alpha", now - 60);
    visit(browser, "https://b.example/", "Beta beta", now);
    browser.tabController.showFrame("history");
    idle();
    HistoryFragment history = null;
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof HistoryFragment) history = (HistoryFragment) f;

    // today: Beta, Alpha; three days ago: Old
    assertEquals(5, history.items.size());
    // Headers sit at 0 and 3, and entries run newest first, so Beta beta is at 1.
    assertTrue(history.items.get(0) instanceof Bundle && history.items.get(3) instanceof Bundle);
    assertEquals("Beta beta", ((HistoryDatabase.HistoryItem) history.items.get(1)).title);

    history.getView().findViewById(R.id.search).performClick();
    history.searchInput.setText("beta");
    // "beta" matches Beta beta and Old beta on different dates: two headers plus two entries make
    // 4.
    assertEquals(4, history.items.size());
    Spanned title = (Spanned) ((TextView) row(history, 1).findViewById(R.id.name)).getText();
    // Beta beta holds the query twice, case aside, so its title gets two highlight spans.
    assertEquals(2, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);
    history.getView().findViewById(R.id.search_clear).performClick();
    assertEquals(5, history.items.size());

    // select the old entry and delete it: its date header goes with it
    row(history, 4).performLongClick();
    assertEquals(View.VISIBLE, history.pickBar.getVisibility());
    history.getView().findViewById(R.id.pick_delete).performClick();
    idle();
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof ConfirmDialog) f.getView().findViewById(R.id.done).performClick();
    row(history, 0);
    idle();
    // One header and two entries stay on screen, and the table keeps the two recent rows.
    assertEquals(3, history.items.size());
    assertEquals(2, browser.browsingHistory.getReadableDatabase()
        .rawQuery("SELECT _ID FROM history", null).getCount());

    // an entry opens in the tab
    row(history, 1).performClick();
    idle();
    // Opening an entry hides the history frame.
    assertTrue(history.isHidden());
  }
}
