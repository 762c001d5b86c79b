/*
 * Checks the passcode lock. The profile row gets a passcode before the browser starts, digits are
 * typed on the on-screen keypad, and the unlocked flag and the profile's flaw and stop columns are
 * read back. A wrong code raises flaw and the right one resets it. After enough wrong codes the
 * keypad hides, a denial view shows and stop is set.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;


import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookmarks.ProfileDatabase;
import app.theme.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class PasscodeFragmentTest {

  /** Profile A with passcode 123456; the browser started and the consent screen agreed to. */
  private static A.Main startLocked() {
    ProfileDatabase profiles = new ProfileDatabase(org.robolectric.RuntimeEnvironment.getApplication());
    // The passcode is saved before the activity is built, so the browser starts locked.
    ProfileDatabase.Profile a = profiles.getProfile("A");
    a.pass = 123456;
    profiles.saveProfile(a);
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    idle();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    return browser;
  }

  private static long flaw(A.Main browser) {
    try (Cursor c = browser.profileDb.getReadableDatabase()
        .rawQuery("SELECT flaw FROM profiles WHERE user = 'A'", null)) {
      c.moveToFirst();
      return c.getLong(0);
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void type(A.Main browser, String code) {
    int[] keys = {R.id.passcode_0, R.id.passcode_1, R.id.passcode_2, R.id.passcode_3, R.id.passcode_4,
        R.id.passcode_5, R.id.passcode_6, R.id.passcode_7, R.id.passcode_8, R.id.passcode_9};
    // c - '0' turns each digit into an index into keys, so the code may hold only the digits 0-9.
    for (char c : code.toCharArray()) browser.findViewById(keys[c - '0']).performClick();
    // 200 ms lets any delayed check after the last digit run.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
  }

  @Test
  public void rightCodeUnlocksAfterAWrongOne() {
    A.Main browser = startLocked();
    assertFalse(browser.unlocked);
    type(browser, "654321");
    assertFalse(browser.unlocked);
    // flaw counts failed attempts: one wrong code makes it 1.
    assertEquals(1, flaw(browser));
    type(browser, "123456");
    assertTrue(browser.unlocked);
    assertEquals(0, flaw(browser));
  }

  @Test
  public void seventhFailureLocksTheKeypadForSixtySeconds() {
    A.Main browser = startLocked();
    // Six wrong codes still leave the keypad shown.
    for (int i = 1; i <= 6; i++) type(browser, "000000");
    assertEquals(View.VISIBLE, browser.findViewById(R.id.passcode_init).getVisibility());
    type(browser, "000000");
    assertEquals(View.INVISIBLE, browser.findViewById(R.id.passcode_init).getVisibility());
    assertEquals(View.VISIBLE, browser.findViewById(R.id.passcode_deny).getVisibility());
    try (Cursor c = browser.profileDb.getReadableDatabase()
        .rawQuery("SELECT stop FROM profiles WHERE user = 'A'", null)) {
      c.moveToFirst();
      // stop holds a time in seconds, 60 s ahead; the 2 s tolerance covers the clock moving during
      // the test.
      assertEquals(UiUtils.currentTimeSeconds() + 60, c.getLong(0), 2);
    }
    assertFalse(browser.unlocked);
  }
}
