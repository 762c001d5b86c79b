/*
 * Robolectric tests of how A.Main starts. With no consent stored it shows the consent screen
 * first, and after Agree it still opens a link that arrived in the meantime; with consent stored
 * it starts the browser at once, and each VIEW intent adds one tab showing its URL. Both tests let
 * the main looper run 200 ms of fake time after each step.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.ui.ConsentFragment;
import app.ui.TabFragment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void consent() {
        // Written before the activity is built, so it starts straight into the browser; the first
        // test shows that agreeing stores the same key.
        RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
                .edit().putBoolean("consent", false).commit();
    }

    @Test
    public void consentContinuesToTheBrowserAndKeepsAnEarlyLink() {
        ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
        A.Main activity = controller.get();
        idle();
        // No key is stored in this test, so the consent screen is what shows first.
        assertTrue(activity.tabController.getVisibleTab() instanceof ConsentFragment);
        // a link sent while the consent screen is up opens once the browser starts
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/early")));
        activity.findViewById(R.id.consent_agree).performClick();
        idle();
        assertTrue(activity.getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE).contains("consent"));
        assertTrue(activity.browserStarted);
        // The early link is the one on screen once the browser starts, so the intent was kept
        // through consent.
        assertEquals("https://example.org/early", ((TabFragment) activity.tabController.getVisibleTab()).getCurrentUrl());
    }

    @Test
    public void viewIntentOpensANewTab() {
        consent();
        ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
        A.Main activity = controller.get();
        idle();
        assertTrue(activity.browserStarted);
        // Counted after startup, so the check holds however many tabs were restored.
        int tabs = activity.tabController.restoreTags.size();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/sent")));
        idle();
        assertEquals(tabs + 1, activity.tabController.restoreTags.size());
        assertEquals("https://example.org/sent", ((TabFragment) activity.tabController.getVisibleTab()).getCurrentUrl());
    }
}
