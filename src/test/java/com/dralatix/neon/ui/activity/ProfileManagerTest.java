package com.dralatix.neon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookmarks.ProfileDatabase;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    @Test
    public void listsProfilesAndOpensAnotherProfile() {
        new ProfileDatabase(RuntimeEnvironment.getApplication())
                .saveProfile(new ProfileDatabase.Profile("B", -1, "Work", null, null, 0, 0, 0));
        ProfileManager manager = Robolectric.buildActivity(ProfileManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = manager.findViewById(R.id.profiles_list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // profile A and the new profile B; the incognito profile Z is not listed
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.profile_name);
            if ("Work".equals(name.getText().toString()))
                list.getChildAt(i).performClick();
        }
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals("com.dralatix.neon.profile.B$Main", started.getComponent().getClassName());
    }
}
