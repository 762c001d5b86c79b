/*
 * Starts A.Main twice on the same Robolectric application to check TabController. A tab saved
 * through metaStore is offered for restore at the next start and loads its URL when navigated to.
 * Closing the tab drops its restore entry, and goBack leaves a frame for the tab.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dralatix.neon.profile.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.ui.SettingsFragment;
import app.ui.TabFragment;

@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {

    private static void idle() {
        // Advances the main looper 200 ms, so that work posted by the previous step runs before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Before
    public void consent() {
        // This runs before each test, so every activity start sees consent stored as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
                .edit().putBoolean("consent", false).commit();
    }

    @Test
    public void savedTabIsRestoredOnTheNextStart() {
        A.Main first = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        // save takes tag, URL, title and three more values, left null here; getTab returns the URL
        // as link and the title as name.
        first.metaStore.save("tab-100", "https://example.org/kept", "Kept", null, null, null);
        Bundle tab = first.metaStore.getTab("tab-100");
        assertEquals("https://example.org/kept", tab.getString("link"));
        assertEquals("Kept", tab.getString("name"));

        // A second activity, sharing the application's stored data, acts as the next launch.
        A.Main next = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        assertTrue(next.tabController.restoreTags.contains("tab-100"));
        // navigateTab with a restorable tag must bring up a TabFragment with that tag and the
        // saved URL.
        next.tabController.navigateTab("tab-100", null);
        idle();
        TabFragment restored = (TabFragment) next.tabController.getVisibleTab();
        assertEquals("tab-100", restored.getTag());
        assertEquals("https://example.org/kept", restored.getCurrentUrl());

        next.tabController.closeTab("tab-100");
        idle();
        // closeTab must also remove the stored restore entry.
        assertNull(next.metaStore.getRestoreEntry("tab-100"));
    }

    @Test
    public void backFromAFrameReturnsToTheTab() {
        A.Main activity = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        assertTrue(activity.tabController.getVisibleTab() instanceof TabFragment);
        activity.tabController.showFrame("settings");
        idle();
        assertTrue(activity.tabController.getVisibleTab() instanceof SettingsFragment);
        // goBack returns true when it has used the back step to leave the frame.
        assertTrue(activity.tabController.goBack(false));
        idle();
        assertTrue(activity.tabController.getVisibleTab() instanceof TabFragment);
    }
}
