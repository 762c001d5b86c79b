/*
 * Drives ProfileManager's profile list under Robolectric through its real views. Each test builds
 * the activity and lays out the RecyclerView so that row holders exist. It then picks an entry
 * from a row's options menu by index and answers the dialogs that follow. Every action is followed
 * by running the main looper (idle, or idleFor where a step is posted with a delay) before
 * fragments or ProfileDatabase are read. Results that arrive later, such as a row's size text, the
 * pictures list or a redrawn icon, are awaited by polling loops of up to 250 rounds of 20 ms,
 * about five seconds.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.ui.activity.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import android.content.Intent;
import android.widget.TextView;

import app.bookmarks.ProfileDatabase;
import app.dialog.ConfirmDialog;
import com.dralatix.neon.stubs.StandInServer;
import app.dialog.PromptDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfilesFragmentTest {

  /**
   * Runs every task already due on the paused main looper. Fragment transactions and posted
   * updates wait there, so without this call the dialogs and list changes asserted next would not
   * exist yet.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Keeps the last fragment of the type in getFragments order. It returns null when none is shown,
   * which the passcode test relies on to prove that no prompt is open.
   */
  private static <T extends Fragment> T shown(ProfileManager manager, Class<T> type) {
    T found = null;
    for (Fragment f : manager.getSupportFragmentManager().getFragments())
      if (type.isInstance(f)) found = type.cast(f);
    return found;
  }

  /** Types into the open prompt and presses its done button. */
  private static void answer(ProfileManager manager, String text) {
    // Advances the looper clock by 200 ms so that work the prompt posts with a delay has run
    // before its views are used; a plain idle() would leave such tasks queued. If no prompt is
    // shown, prompt is null and the next line throws.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    PromptDialog prompt = shown(manager, PromptDialog.class);
    ((EditText) prompt.getView().findViewById(R.id.edit)).setText(text);
    prompt.getView().findViewById(R.id.done).performClick();
    idle();
  }

  /** Opens the options of the profile row at position and picks the menu entry at index. */
  private static void option(RecyclerView list, int position, int index) {
    // The list must already be measured and laid out; otherwise findViewHolderForAdapterPosition
    // returns null and this line throws.
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.profile_options).performClick();
    idle();
    // The options menu opens as a popup window, found as the application's latest one. Its
    // R.id.items group holds one child per entry, so index counts entries from the top.
    ViewGroup items = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
    items.getChildAt(index).performClick();
    idle();
  }

  private static void type(ProfileManager manager, String code) {
    int[] keys = {R.id.passcode_0, R.id.passcode_1, R.id.passcode_2, R.id.passcode_3, R.id.passcode_4,
        R.id.passcode_5, R.id.passcode_6, R.id.passcode_7, R.id.passcode_8, R.id.passcode_9};
    // Each digit selects its key by its offset from '0', so '7' - '0' = 7 clicks passcode_7. Any
    // non-digit gives an index outside 0..9 and throws.
    for (char c : code.toCharArray()) manager.findViewById(keys[c - '0']).performClick();
    // The 200 ms advance lets steps that the passcode screen posts with a delay run after the last
    // digit.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
  }

  /** A database file of some size in the app's databases folder, whose path holds an underscore. */
  private static File database(String name) throws Exception {
    // getDatabasePath only forms the path; mkdirs creates the databases folder if it is absent, so
    // the write below succeeds.
    File file = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath(name);
    file.getParentFile().mkdirs();
    // Writes 4096 zero bytes, which the second test expects to be shown as "4.0 KB" (4096 / 1024 =
    // 4.0).
    Files.write(file.toPath(), new byte[4096]);
    return file;
  }

  @Test
  public void profileIsCreatedRenamedAndRemoved() throws Exception {
    ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
    idle();
    ProfilesFragment fragment = shown(manager, ProfilesFragment.class);
    RecyclerView list = manager.findViewById(R.id.profiles_list);
    // The new profile is named through the prompt. The test expects it stored under user "B" and
    // listed first, ahead of the existing "A".
    manager.findViewById(R.id.profiles_new).performClick();
    idle();
    answer(manager, "Work");
    assertEquals("Work", manager.database.getProfile("B").name);
    assertEquals("B", fragment.profiles.get(0).user);

    // Laying out the list creates the row holders that option() looks up. measure(0, 0) passes
    // unspecified specs, and layout fixes a 1000 by 2000 box.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    // Entry 0 is rename, which opens the prompt again with the profile's name to replace.
    option(list, 0, 0);
    answer(manager, "Travel");
    assertEquals("Travel", manager.database.getProfile("B").name);
    assertEquals("Travel", fragment.profiles.get(0).name);

    // remove: the confirmation, then the name typed exactly; the files of B go, A's stay
    File history = database("history_B.db"), wal = database("history_B.db-wal"), other = database("history_A.db");
    option(list, 0, 4);
    shown(manager, ConfirmDialog.class).getView().findViewById(R.id.done).performClick();
    idle();
    // The current name "Travel" has to be typed, not the first name "Work".
    answer(manager, "Travel");
    assertNull(manager.database.getProfile("B"));
    assertFalse(history.exists() || wal.exists());
    assertTrue(other.exists());
    // With B gone, the list's first entry falls back to A.
    assertEquals("A", fragment.profiles.get(0).user);
  }

  @Test
  public void runningProfileIsFoundAndStoppedBeforeItsDataIsReset() throws Exception {
    // config_A.db belongs to the profile being reset and config_B.db to another profile; both hold
    // 4096 bytes.
    File config = database("config_A.db"), other = database("config_B.db");
    // The process is registered before the activity starts, with pid 4242 and a name ending in
    // ":A", so that the list can mark profile A as running.
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.processName = "com.dralatix.neon:A";
    process.pid = 4242;
    Context context = org.robolectric.RuntimeEnvironment.getApplication();
    shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(process));
    ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
    idle();
    RecyclerView list = manager.findViewById(R.id.profiles_list);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals(View.VISIBLE, row.findViewById(R.id.active).getVisibility());
    TextView size = row.findViewById(R.id.profile_size);
    // The size text starts as "0 B" and is replaced later. Each round sleeps 20 ms, runs the
    // looper and lays the list out again so that the rebound row shows the new text, for at most
    // 250 rounds.
    for (int i = 0; i < 250 && "0 B".equals(size.getText().toString()); i++) {
      Thread.sleep(20);
      idle();
      list.layout(0, 0, 1000, 2000);
    }
    assertEquals("4.0 KB", size.getText().toString());

    // Entry 3 resets the profile's data: it is confirmed, and then the profile's current name,
    // read from the database, is typed.
    option(list, 0, 3);
    shown(manager, ConfirmDialog.class).getView().findViewById(R.id.done).performClick();
    idle();
    answer(manager, manager.database.getProfile("A").name);
    // The listed process must have been killed by its pid, and only A's config file removed.
    assertTrue(ShadowProcess.wasKilled(4242));
    assertFalse(config.exists());
    assertTrue(other.exists());
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    // A fresh layout rebinds the row, whose size then reads "0 B".
    assertEquals("0 B", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_size)).getText().toString());
  }

  @Test
  public void pictureFromThePicturesScreenBecomesTheProfileIcon() throws Exception {
    // The StandInServer listens on port 443 for the whole test and is closed by
    // try-with-resources.
    try (StandInServer server = new StandInServer().start(443)) {
      ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
      idle();
      RecyclerView list = manager.findViewById(R.id.profiles_list);
      list.measure(0, 0);
      list.layout(0, 0, 1000, 2000);
      // Entry 1 opens the pictures screen, a ProfilesHost fragment; the test expects two pictures
      // listed once its icons fill.
      option(list, 0, 1);
      ProfilesHost pictures = shown(manager, ProfilesHost.class);
      for (int i = 0; i < 250 && pictures.icons.isEmpty(); i++) {
        Thread.sleep(20);
        idle();
      }
      assertEquals(2, pictures.icons.size());
      RecyclerView grid = pictures.rootView.findViewById(R.id.pictures_list);
      grid.measure(0, 0);
      grid.layout(0, 0, 1000, 2000);
      // Clicking the first grid cell chooses that picture for profile A. The stored icon appears
      // later, so the next loop waits for it.
      grid.findViewHolderForAdapterPosition(0).itemView.performClick();
      for (int i = 0; i < 250 && manager.database.getProfile("A").icon == null; i++) {
        Thread.sleep(20);
        idle();
      }
      // The stored bytes are read as text and must contain an svg element; the profile list must
      // be visible again afterwards.
      assertTrue(new String(manager.database.getProfile("A").icon).contains("<svg"));
      assertTrue(shown(manager, ProfilesFragment.class).isVisible());
      // the profile's row is drawn again, with the new picture
      ImageView icon = null;
      // Each round lays out the list and fetches the row's icon again, because a rebound row may
      // use a different view. The loop stops once the drawable is a PictureDrawable.
      for (int i = 0; i < 250 && !(icon != null && icon.getDrawable() instanceof PictureDrawable); i++) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_icon);
        Thread.sleep(20);
        idle();
      }
      assertTrue(icon.getDrawable() instanceof PictureDrawable);
    }
  }

  @Test
  public void passcodeIsSetAndThenGuardsARename() {
    ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
    idle();
    RecyclerView list = manager.findViewById(R.id.profiles_list);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    // set passcode: the new code, then the same code again
    option(list, 0, 2);
    // Entry 2 sets a passcode: the six digits are entered and then confirmed, and the code is
    // stored as the integer 123456.
    type(manager, "123456");
    type(manager, "123456");
    assertEquals(123456, manager.database.getProfile("A").pass);
    assertTrue(shown(manager, ProfilesFragment.class).isVisible());

    // rename: the passcode screen comes first and only the right code opens the prompt
    option(list, 0, 0);
    // With a passcode set, rename first shows PasscodeFragment, and no PromptDialog exists until
    // the code is accepted.
    assertTrue(shown(manager, PasscodeFragment.class).isVisible());
    assertNull(shown(manager, PromptDialog.class));
    type(manager, "123456");
    answer(manager, "Home");
    assertEquals("Home", manager.database.getProfile("A").name);
  }

  @Test
  public void passcodeHintShowsOnThePasscodeScreenAndThePasscodeIsChangedAndRemoved() {
    // The passcode is written straight into ProfileDatabase before the activity starts, so
    // ProfileManager reads a profile that already has one.
    ProfileDatabase profiles = new ProfileDatabase(org.robolectric.RuntimeEnvironment.getApplication());
    ProfileDatabase.Profile a = profiles.getProfile("A");
    a.pass = 123456;
    profiles.saveProfile(a);
    ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
    idle();
    RecyclerView list = manager.findViewById(R.id.profiles_list);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    // the hint: the passcode screen first, then the prompt
    option(list, 0, 4);
    type(manager, "123456");
    answer(manager, "my birthday");
    assertEquals("my birthday", manager.database.getProfile("A").hint);

    // change: the hint key shows the hint, then the current code, the new one and the new one again
    option(list, 0, 2);
    manager.findViewById(R.id.passcode_h).performClick();
    // The hint key shows the hint as a toast without leaving the passcode screen.
    assertEquals("my birthday", ShadowToast.getTextOfLatestToast());
    type(manager, "123456");
    type(manager, "654321");
    type(manager, "654321");
    assertEquals(654321, manager.database.getProfile("A").pass);
    // Changing the code also clears the hint, which is expected to be null afterwards.
    assertNull(manager.database.getProfile("A").hint);

    // remove: only the new code opens it
    option(list, 0, 3);
    type(manager, "654321");
    // After removal the stored pass is -1 and the profile list is shown again.
    assertEquals(-1, manager.database.getProfile("A").pass);
    assertTrue(shown(manager, ProfilesFragment.class).isVisible());
  }

  @Test
  public void profileIconOfTheTabOpensThePopupWhichStartsTheChosenProfile() throws Exception {
    // The consent button is clicked first, before the tab's profile button is used.
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    idle();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    ((TabFragment) browser.tabController.getVisibleTab()).rootView.findViewById(R.id.profile).performClick();
    RecyclerView popup = shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.profiles_list);
    popup.measure(0, 0);
    popup.layout(0, 0, 1000, 2000);
    // Clears the activity starts recorded so far, so the next one read is the one the switch
    // makes.
    shadowOf(browser.getApplication()).clearNextStartedActivities();
    // Clicks the popup row titled "Incognito". Only laid-out children are searched, so the row
    // must fall inside the 2000-pixel layout.
    for (int i = 0; i < popup.getChildCount(); i++)
      if ("Incognito".equals(((TextView) popup.getChildAt(i).findViewById(R.id.title)).getText().toString()))
        popup.getChildAt(i).performClick();
    // the switch runs on a short-lived thread that hands the start back to the main thread
    Intent started = null;
    // Polls up to 250 rounds of 20 ms, about five seconds, until an activity start is recorded.
    for (int i = 0; i < 250 && started == null; i++) {
      Thread.sleep(20);
      idle();
      started = shadowOf(browser.getApplication()).getNextStartedActivity();
    }
    assertEquals("com.dralatix.neon.profile.Z$Main", started.getComponent().getClassName());
  }
}
