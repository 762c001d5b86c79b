/*
 * Supplies the context, profile name, profile database and current profile row, plus the passcode
 * callback and the integer mode the passcode screen needs.
 */
package app.host;

import android.content.Context;

import app.bookmarks.ProfileDatabase;
import app.ui.PasscodeFragment;

/**
 * An activity that serves one profile: the profile stores and the passcode screen read it.
 */
public interface ProfileHost {

    Context getContext();

    String getProfileName();

    ProfileDatabase getProfileDatabase();

    ProfileDatabase.Profile getProfile();

    PasscodeFragment.PasscodeCallback getPasscodeCallback();

    int getPasscodeMode();
}
