/*
 * Drives the address input frame. A browser is started past consent and the input frame is opened
 * for the visible tab. Tests then type text, read the suggestion list or use the voice button, and
 * check what the tab's web view loaded, what the hit and bookmark stores hold, and which voice
 * views show. The fragment is found by its tag, and each action is followed by a drain so
 * transactions and posted work finish before state is read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import app.bookmarks.HitDatabase.HitItem;
import app.dialog.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class InputFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static A.Main start() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    idle();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    return browser;
  }

  static InputFragment openInput(A.Main browser, String tab) {
    // The tab tag names the TabFragment that loaded() reads later.
    browser.tabController.openInputFrame(tab, "https://example.net/", "Example");
    idle();
    return (InputFragment) browser.getSupportFragmentManager().findFragmentByTag("input");
  }

  private static void enter(InputFragment input, String text) {
    input.inputEdit.setText(text);
    // Only the key-down of Enter is sent, and it submits the text.
    input.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    idle();
  }

  private static String loaded(A.Main browser, String tab) {
    TabFragment fragment = (TabFragment) browser.getSupportFragmentManager().findFragmentByTag(tab);
    return shadowOf(fragment.webView).getLastLoadedUrl();
  }

  @Test
  public void typedUrlLoadsAndWordsSearchWithTheChosenEngine() {
    A.Main browser = start();
    String tab = browser.tabController.getVisibleTab().getTag();
    // The engine is set in prefs before the input opens; in its search URL the space is encoded as
    // a plus.
    browser.prefs.put("search-engine", "Bing");
    enter(openInput(browser, tab), "neon lights");
    assertEquals("https://www.bing.com/search?q=neon+lights", loaded(browser, tab));
    enter(openInput(browser, tab), "example.com/page");
    // A host with a path loads as an address, not as a search. Only the ending is checked, so a
    // scheme may be added in front.
    assertTrue(loaded(browser, tab), loaded(browser, tab).endsWith("example.com/page"));
  }

  @Test
  public void historyAndBookmarkHitsAreSuggestedAndAHistoryHitCanBeDeleted() throws Exception {
    A.Main browser = start();
    String tab = browser.tabController.getVisibleTab().getTag();
    // Writes a hit row directly; the unix value 100 is what later identifies the history
    // suggestion.
    browser.hitStats.getWritableDatabase().execSQL(
        "INSERT INTO hits VALUES ('https://exa.example/', 'Exa page', 'exa.example', '', 5, 100)");
    browser.bookmarksDb.insertItem(browser.bookmarksDb.getFavoritesId(true), "Exa mark", "https://exa.example/mark");
    InputFragment input = openInput(browser, tab);
    input.inputEdit.setText("exa");
    // Suggestions arrive from another thread, so the loop sleeps and drains for at most 250 × 20
    // ms = 5 s until two are present.
    for (int i = 0; i < 250 && input.suggestions.size() < 2; i++) {
      Thread.sleep(20);
      idle();
    }
    int history = -1;
    boolean bookmark = false;
    for (int i = 0; i < input.suggestions.size(); i++) {
      Object row = input.suggestions.get(i);
      // Both kinds come back as HitItem: the history hit is told apart by its time, the bookmark
      // by its address.
      if (row instanceof HitItem && ((HitItem) row).unix == 100) history = i;
      if (row instanceof HitItem && ((HitItem) row).url.equals("https://exa.example/mark")) bookmark = true;
    }
    assertTrue(bookmark);
    assertTrue(history > -1);

    RecyclerView list = input.getView().findViewById(R.id.suggestions);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    // The 3000 px layout gives the history row a holder; a long click on it asks to confirm the
    // deletion.
    list.findViewHolderForAdapterPosition(history).itemView.performLongClick();
    idle();
    ConfirmDialog confirm = null;
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof ConfirmDialog) confirm = (ConfirmDialog) f;
    confirm.getView().findViewById(R.id.done).performClick();
    idle();
    // The deleted hit must be gone from both the live suggestions and the store.
    for (Object row : input.suggestions) assertFalse(row instanceof HitItem && ((HitItem) row).unix == 100);
    assertTrue(browser.hitStats.searchHits("exa", 10).isEmpty());
  }

  @Test
  public void noSpeechAfterTheRecognizerIsReadyBringsTheMicrophoneBack() {
    A.Main browser = start();
    // The grant is in place before the voice click, so recognition starts.
    shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    InputFragment input = openInput(browser, browser.tabController.getVisibleTab().getTag());
    input.getView().findViewById(R.id.input_voice).performClick();
    ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    // Ready, then a speech timeout: the icon must come back and the progress view must go.
    recognizer.triggerOnReadyForSpeech(new Bundle());
    recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
    idle();
    assertEquals(View.VISIBLE, input.voiceIcon.getVisibility());
    assertEquals(View.GONE, input.voiceProgress.getVisibility());
  }
}
