/*
 * Hosts several screens in one canvas. onCreate opens the database and theme helper, binds the
 * layout and shows the list, and navigate then swaps screens by tag. The public fields are the
 * shared state that the ProfileHost, ActivityInterface and ActionRegistry getters hand out.
 * Nothing in this class assigns selectedProfile, passcodeMode or passcodeCallback, so those
 * getters return null or 0 until other code sets the fields.
 */
package com.dralatix.neon.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralatix.neon.R;

import app.base.BaseActivity;
import app.bookmarks.ProfileDatabase;
import app.host.ActionRegistry;
import app.host.ActivityInterface;
import app.host.ProfileHost;
import app.theme.ThemeHelper;
import app.ui.PasscodeFragment;
import app.ui.ProfilesFragment;
import app.ui.ProfilesHost;

/**
 * The profile manager window (main process). It shows the profile list and, on request of the
 * list, the passcode screen for the selected profile or the pictures screen for the icon target.
 */
public class ProfileManager extends BaseActivity implements ProfileHost, ActivityInterface, ActionRegistry {

    public ProfileDatabase database;
    public ThemeHelper themeManager;
    /**
     * selectedProfile backs both getProfile and getProfileName; iconTarget has no getter in this
     * class.
     */
    public ProfileDatabase.Profile selectedProfile, iconTarget;
    // mode of the passcode screen: 0 unlock, 1 new code, 2 change code
    public int passcodeMode;
    public PasscodeFragment.PasscodeCallback passcodeCallback;
    public ProfilesHost.Callback hostCallback;

    @Override
    public void onCreate(Bundle state) {
        // like the browser windows, no fragments are restored: the list is shown afresh
        super.onCreate(null);
        database = new ProfileDatabase(getApplicationContext());
        themeManager = new ThemeHelper(this);
        themeManager.applyColor(null, false);
        // The theme helper goes into the inflated layout's binding before any screen is added, so
        // the layout holds it from the start.
        DataBindingUtil.setContentView(this, R.layout.activity_profile_manager).setVariable(1, themeManager);
        // No fragment tagged PROFILES exists yet, so navigate takes its last branch and adds a new
        // ProfilesFragment.
        navigate("PROFILES");
    }

    /**
     * Shows the screen named PROFILES, PASSCODE or PICTURES in the canvas. Screens stay added and
     * are only hidden, so the list keeps its pending action while another screen is up.
     */
    @Override
    public void navigate(String screen) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only fragments in the canvas are hidden, and never the one asked for, so a screen that
        // is shown again needs no remove or re-add.
        for (Fragment fragment : manager.getFragments())
            if (fragment.getId() == R.id.canvas && !screen.equals(fragment.getTag()))
                transaction.hide(fragment);
        // Example: after PROFILES and then PASSCODE, navigate("PROFILES") hides PASSCODE and shows
        // the existing list. Any name other than PASSCODE or PICTURES adds a ProfilesFragment
        // under that name.
        Fragment fragment = manager.findFragmentByTag(screen);
        if (fragment != null)
            transaction.show(fragment);
        else if ("PASSCODE".equals(screen))
            transaction.add(R.id.canvas, new PasscodeFragment(), screen);
        else if ("PICTURES".equals(screen))
            transaction.add(R.id.canvas, new ProfilesHost(), screen);
        else
            transaction.add(R.id.canvas, new ProfilesFragment(), screen);
        // commit schedules the transaction rather than running it at once, so a fragment added
        // here is not yet found by findFragmentByTag straight after this call.
        transaction.commit();
    }

    @Override
    public Context getActivityContext() {
        // Returns the window itself, whereas getContext below returns the application context,
        // which carries no theme of this activity.
        return this;
    }

    @Override
    public ThemeHelper getBindingVariable() {
        return themeManager;
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public String getProfileName() {
        // Null while no profile is selected; otherwise the user field of the selected profile.
        return selectedProfile == null ? null : selectedProfile.user;
    }

    @Override
    public ProfileDatabase getProfileDatabase() {
        return database;
    }

    @Override
    public ProfileDatabase.Profile getProfile() {
        return selectedProfile;
    }

    @Override
    public PasscodeFragment.PasscodeCallback getPasscodeCallback() {
        return passcodeCallback;
    }

    @Override
    public int getPasscodeMode() {
        return passcodeMode;
    }
}
