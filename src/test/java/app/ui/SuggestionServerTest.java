/*
 * Checks that text typed into InputFragment brings suggestions from the StandInServer, and that an
 * answer for text already cleared is dropped. Both tests start A.Main and open the input through
 * InputFragmentTest's helpers. They then poll input.suggestions by parking the thread for 10 ms
 * and running the main looper, for up to 500 rounds or about five seconds.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class SuggestionServerTest {

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void typedTextGetsTheServersSuggestions() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      A.Main browser = InputFragmentTest.start();
      InputFragment input = InputFragmentTest.openInput(browser, browser.tabController.getVisibleTab().getTag());
      input.inputEdit.setText("neon");
      List<String> shown = new ArrayList<>();
      // Rebuilds the list of Suggestion texts each round, because input.suggestions also holds
      // other row types; the loop stops once two are found.
      for (int i = 0; i < 500 && shown.size() < 2; i++) {
        LockSupport.parkNanos(10_000_000L);
        idle();
        shown.clear();
        for (Object row : input.suggestions)
          if (row instanceof InputFragment.Suggestion) shown.add(((InputFragment.Suggestion) row).text);
      }
      assertEquals(Arrays.asList("neon browser", "neon lights"), shown);
      RecyclerView list = input.getView().findViewById(R.id.suggestions);
      // The adapter must show every entry of input.suggestions, not only the Suggestion rows.
      assertEquals(input.suggestions.size(), list.getAdapter().getItemCount());
    }
  }

  @Test
  public void suggestionsForTextClearedMeanwhileAreNotShown() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      A.Main browser = InputFragmentTest.start();
      InputFragment input = InputFragmentTest.openInput(browser, browser.tabController.getVisibleTab().getTag());
      // the lookup for "neon" asks the server, then waits on the bookmarks until the input is cleared
      SQLiteDatabase bookmarks = browser.bookmarksDb.getWritableDatabase();
      // beginTransaction opens an exclusive transaction that holds the bookmarks database until
      // endTransaction.
      bookmarks.beginTransaction();
      input.inputEdit.setText("neon");
      RecordedRequest asked;
      // Reads requests until the suggestion request arrives. takeRequest returns null after 5
      // seconds, which also ends the loop.
      do asked = server.server.takeRequest(5, TimeUnit.SECONDS);
      while (asked != null && !asked.getPath().startsWith("/complete/search"));
      input.inputEdit.setText("");
      // Waits until the cleared input has filled its list with other rows.
      for (int i = 0; i < 500 && input.suggestions.isEmpty(); i++) {
        LockSupport.parkNanos(10_000_000L);
        idle();
      }
      // Ending the transaction lets the lookup for "neon" finish. The next 50 rounds, about 500
      // ms, give its late result time to arrive before the check.
      bookmarks.endTransaction();
      for (int i = 0; i < 50; i++) {
        LockSupport.parkNanos(10_000_000L);
        idle();
      }
      for (Object row : input.suggestions) assertFalse(row instanceof InputFragment.Suggestion);
    }
  }
}
