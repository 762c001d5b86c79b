/*
 * One test saves a second profile and checks that ProfileManager lists it and starts that
 * profile's Main activity when its row is clicked. The other plants a visit and a cookie for the
 * incognito profile Z and checks that both are gone once consent starts the browser, and again
 * after destroy.
 */
package com.dralatix.neon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bookmarks.ProfileDatabase;
import com.dralatix.neon.profile.Z;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    @Test
    public void listsProfilesAndOpensAnotherProfile() {
        // The profile is saved before the activity is built, so it is already stored when setup
        // runs.
        new ProfileDatabase(RuntimeEnvironment.getApplication())
                .saveProfile(new ProfileDatabase.Profile("B", -1, "Work", null, null, 0, 0, 0));
        ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = manager.findViewById(R.id.profiles_list);
        list.measure(0, 0);
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildCount would be 0 and no row would be clicked.
        list.layout(0, 0, 720, 1280);
        // profile A and the new profile B; the incognito profile Z is not listed
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.profile_name);
            if ("Work".equals(name.getText().toString()))
                list.getChildAt(i).performClick();
        }
        // This is null if no row named Work was clicked, and the next line would then throw.
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals("com.dralatix.neon.profile.B$Main", started.getComponent().getClassName());
    }

    @Test
    public void incognitoProfileStartsEmptyAndIsWipedWhenItCloses() {
        ActivityController<Z.Main> controller = Robolectric.buildActivity(Z.Main.class).setup();
        Z.Main browser = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // left over from an earlier incognito session
        String visit = "INSERT INTO hits VALUES ('https://exa.example/', 'Exa', 'exa.example', '', 5, 100)";
        // The visit is written straight into the hits table with SQL, so the check does not rely
        // on the app recording a visit.
        browser.hitStats.getWritableDatabase().execSQL(visit);
        CookieManager.getInstance().setCookie("https://exa.example/", "a=1");
        browser.findViewById(R.id.consent_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.browserStarted);
        assertTrue(browser.hitStats.searchHits("exa", 10).isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://exa.example/"));

        // The visit and cookie are planted again after the browser has started, so the assertions
        // below test the wipe done on close, not the one done at start.
        browser.hitStats.getWritableDatabase().execSQL(visit);
        CookieManager.getInstance().setCookie("https://exa.example/", "a=1");
        controller.pause().stop().destroy();
        assertTrue(browser.hitStats.searchHits("exa", 10).isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://exa.example/"));
    }
}
