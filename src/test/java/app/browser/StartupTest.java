package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.bookmarks.ProfileDatabase;
import app.ui.ConsentFragment;
import app.ui.PasscodeFragment;
import app.ui.TabFragment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static final int[] DIGITS = {R.id.passcode_0, R.id.passcode_1, R.id.passcode_2, R.id.passcode_3,
            R.id.passcode_4, R.id.passcode_5, R.id.passcode_6, R.id.passcode_7, R.id.passcode_8, R.id.passcode_9};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
                .edit().putBoolean("consent", false).commit();
    }

    private static void enter(BrowserActivity activity, String code) {
        View root = activity.tabController.getVisibleTab().getView();
        for (char c : code.toCharArray())
            root.findViewById(DIGITS[c - '0']).performClick();
        idle();
    }

    private static long stop(ProfileDatabase profiles) {
        return DatabaseUtils.longForQuery(profiles.getReadableDatabase(),
                "SELECT stop FROM profiles WHERE user = ?", new String[]{"A"});
    }

    @Test
    public void consentContinuesToTheBrowserAndKeepsAnEarlyLink() {
        ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
        A.Main activity = controller.get();
        idle();
        assertTrue(activity.tabController.getVisibleTab() instanceof ConsentFragment);
        // a link sent while the consent screen is up opens once the browser starts
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/early")));
        activity.findViewById(R.id.consent_agree).performClick();
        idle();
        assertTrue(activity.getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE).contains("consent"));
        assertTrue(activity.browserStarted);
        assertEquals("https://example.org/early", ((TabFragment) activity.tabController.getVisibleTab()).getCurrentUrl());
    }

    @Test
    public void passcodeUnlocksWithTheRightCodeAndLocksAfterTheSeventhWrongOne() {
        consent();
        ProfileDatabase profiles = new ProfileDatabase(RuntimeEnvironment.getApplication());
        ProfileDatabase.Profile profile = profiles.getProfile("A");
        profile.pass = 123456;
        profiles.saveProfile(profile);

        A.Main activity = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        assertTrue(activity.tabController.getVisibleTab() instanceof PasscodeFragment);
        enter(activity, "111111");
        assertFalse(activity.browserStarted);
        enter(activity, "123456");
        assertTrue(activity.browserStarted);

        A.Main locked = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        for (int i = 0; i < 6; i++)
            enter(locked, "654321");
        assertEquals(0, stop(profiles));
        enter(locked, "654321");
        PasscodeFragment passcode = (PasscodeFragment) locked.tabController.getVisibleTab();
        long stop = stop(profiles) - System.currentTimeMillis() / 1000;
        assertTrue(stop > 55 && stop <= 60);
        assertEquals(View.VISIBLE, passcode.denyView.getVisibility());
        assertFalse(locked.browserStarted);
    }

    @Test
    public void viewIntentOpensANewTab() {
        consent();
        ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
        A.Main activity = controller.get();
        idle();
        assertTrue(activity.browserStarted);
        int tabs = activity.tabController.restoreTags.size();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/sent")));
        idle();
        assertEquals(tabs + 1, activity.tabController.restoreTags.size());
        assertEquals("https://example.org/sent", ((TabFragment) activity.tabController.getVisibleTab()).getCurrentUrl());
    }

    @Test
    public void tabSwitcherListsTheTabsAndClosesOne() {
        consent();
        ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
        A.Main activity = controller.get();
        idle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/second")));
        idle();
        activity.tabController.getVisibleTab().getView().findViewById(R.id.tab_count).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.tabsView.getVisibility());
        assertEquals(2, activity.tabAdapter.getItemCount());
        activity.tabsList.measure(0, 0);
        activity.tabsList.layout(0, 0, 720, 400);
        activity.tabsList.getChildAt(0).findViewById(R.id.window_terminate).performClick();
        idle();
        assertEquals(1, activity.tabAdapter.getItemCount());
        assertEquals(1, activity.tabController.restoreTags.size());
    }
}
