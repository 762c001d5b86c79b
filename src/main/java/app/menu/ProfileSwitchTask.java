/*
 * Runs on its own thread and waits 100 ms. It then posts to the activity's UI thread, which opens
 * the profile manager screen when profileName is null or opens the named profile otherwise.
 */
package app.menu;

import android.content.Intent;

import com.dralatix.neon.ui.activity.ProfileManager;

import app.theme.UiUtils;

public class ProfileSwitchTask extends Thread {

    public final ProfilesPopup owner;
    public final String profileName;

    public ProfileSwitchTask(ProfilesPopup owner, String profileName) {
        this.owner = owner;
        this.profileName = profileName;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            // Do nothing
        }

        // An interrupted sleep only cuts the delay short, and the UI work below still runs.
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (profileName == null) {
                    owner.activity.startActivity(new Intent(owner.activity, ProfileManager.class));
                } else {
                    UiUtils.openProfile(owner.activity, profileName, null);
                }
            }
        });

    }
}
