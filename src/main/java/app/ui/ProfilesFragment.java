/*
 * Shows the stored profiles in a list and lets the user create, rename, re-icon, passcode-protect,
 * reset and delete them. Each profile is keyed by one capital letter, and that letter also names
 * the profile's database files, its WebView data and cache directories, and its ":X" process. On a
 * protected profile, a menu action first opens the host's passcode screen, and passCodeAction
 * records which action passcodeCallback should resume after a successful check. On an unprotected
 * profile, the action opens its dialog directly. onCreate registers the dialog behaviour in shared
 * maps under the same keys the dialogs are created with, and onViewCreated loads the list, the
 * running processes and, on a background thread, the sizes.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.host.ActionRegistry;
import app.host.ActivityInterface;
import app.bookmarks.ProfileDatabase;
import app.dialog.ConfirmDialog;
import app.dialog.PromptDialog;
import app.menu.PopupMenu;
import app.theme.DownloadHelper;
import app.theme.ImageLoader;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

import com.dralatix.neon.R;
import com.dralatix.neon.ui.activity.ProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfilesFragment extends ElevatedFragment {
    /**
     * Count meaning "nothing failed". clearProfileData adds it for each successful delete, and the
     * reset and delete prompts compare the result against it.
     */
    public static final int ZERO = 0;
    /**
     * Name of the action that passcodeCallback resumes when the passcode screen reports success.
     * It is kept across recreation through the instance state, and a value that no switch case
     * matches does nothing.
     */
    public String passCodeAction = "";
    /**
     * Storage bytes per profile letter. The background thread in onViewCreated fills it, and a
     * successful reset sets the entry to 0. The adapter shows a missing entry as 0.
     */
    public final ArrayMap<String, Long> profileSizes = new ArrayMap<>();
    /**
     * Profile that the open prompt or confirm dialog acts on. The dialog callbacks read this field
     * in onReady, onViewReady and onConfirm, so it must be set before such a dialog is shown. It
     * is saved as a Serializable under the key "user".
     */
    public ProfileDatabase.Profile selectedProfile;
    /**
     * Snapshot taken once in onViewCreated. The adapter uses it to choose between the active and
     * inactive row states, and nothing else in this class updates it afterwards.
     */
    public ArrayMap<String, Integer> runningProcesses = new ArrayMap<>();
    /**
     * Assigned in onViewCreated. getRunningProfileProcesses dereferences it, so that method can
     * only run after the view has been created.
     */
    public ActivityManager activityManager;
    /**
     * Backing list of the adapter, with list indexes equal to adapter positions. Every insert,
     * replace or remove here is paired with the matching notify call so the RecyclerView stays in
     * step.
     */
    public ArrayList<ProfileDatabase.Profile> profiles = new ArrayList<>();
    public RecyclerView profilesList;
    public ProfileAdapter profileAdapter;

    public static void showToast(final ProfilesFragment fragment, final int resId) {
        UiUtils.showToast(fragment.getContext(), resId);
    }

    /**
     * Finds the first entry whose letter equals user, replaces it with a fresh copy read from the
     * database, and redraws only that row. If the letter is not in the list, nothing happens.
     */
    public static void refreshProfile(final ProfilesFragment fragment, final String user) {
        for (ProfileDatabase.Profile profile : fragment.profiles) {
            if (profile.user.equals(user)) {
                final int index = fragment.profiles.indexOf(profile);
                // The list now holds a new object. Code that still holds the old one, such as
                // selectedProfile or the manager's selectedProfile, keeps the old instance.
                fragment.profiles.set(index, fragment.getProfileManager().database.getProfile(user));
                fragment.profileAdapter.notifyItemChanged(index);
                break;
            }
        }
    }

    // Returns the number of files that could not be deleted.
    public static long clearProfileData(final ProfilesFragment fragment, final String user) {
        // Sum of failures: 1 for each database file that could not be deleted, plus whatever
        // DownloadHelper.deleteRecursively returns for the two directories.
        long result = 0;
        // Only a single capital letter is accepted, so the letter can go into the regex and the
        // paths without escaping. Any other input, including null, returns 0 with nothing killed
        // or deleted.
        if (user != null && user.matches("^[A-Z]$")) {
            // The profile's process is looked up by its ":X" name and killed before its files are
            // removed.
            final Integer pid = fragment.getRunningProfileProcesses().get(user);
            if (pid != null) {
                Process.killProcess(pid);
            }
            final File databaseDirectory = new File(
                    fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "databases");
            if (databaseDirectory.exists() && databaseDirectory.isDirectory()) {
                final File[] files = databaseDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // For user "B" this matches the file name "history_B.db" and its side
                        // files such as "history_B.db-wal" or "history_B.db-journal". It does not
                        // match "history_AB.db", nor a name with another underscore before "_B".
                        if (file.isFile() && file.getName().matches("^[^\\_]+\\_" + user + "\\.db(\\-.*)?$")) {
                            // For example, if three files match and one delete returns false, this
                            // adds 0, 0 and 1, giving 1.
                            result += file.delete() ? ZERO : 1;
                        }
                    }
                }
            }
            // For user "B" these are dataDir/app_webview_B and dataDir/cache/webview_B. The method
            // therefore returns 0 only when the file deletes and both helper calls all report 0.
            result += DownloadHelper.deleteRecursively(
                    new File(fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "app_webview_" + user));
            result += DownloadHelper.deleteRecursively(
                    new File(fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "cache/webview_" + user));
        }
        return result;
    }

    /**
     * Reads every letter already stored in the profiles table and returns the first letter from A
     * to Z that is not taken. For example, with A, B and D taken it returns "C". With all 26 taken
     * it returns null, and the create prompt then shows its failure toast.
     */
    public final String findFreeProfileLetter() {
        final ProfileDatabase database = getProfileManager().database;
        final ArrayList<String> regularProfiles = new ArrayList<>();
        final Cursor select = database.getReadableDatabase().rawQuery("SELECT user FROM profiles", null);
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and every letter counts as free.
        select.moveToFirst();
        while (!select.isAfterLast()) {
            regularProfiles.add(select.getString(0));
            select.moveToNext();
        }
        // The cursor is closed before the search. The search then uses only the copied list.
        select.close();
        // The lookahead (?!^) splits between every pair of characters, which yields the 26
        // single-letter strings in alphabetical order. Because of this order, the earliest free
        // letter wins.
        for (String user : "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)")) {
            if (!regularProfiles.contains(user)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Assumes the host activity is a ProfileManager; any other host throws ClassCastException.
     * getActivity returns null while the fragment is not attached.
     */
    public final ProfileManager getProfileManager() {
        return (ProfileManager) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater((ActivityInterface) getActivity(), inflater, R.layout.fragment_profiles, container, false);
    }

    // Maps each running profile letter to its process id.
    public final ArrayMap<String, Integer> getRunningProfileProcesses() {
        // Only processes named after the app package plus ":" and one letter count. For example,
        // "com.dralatix.neon:C" maps to "C". The main process has no suffix and is not listed.
        final Pattern pattern = Pattern.compile("^" + Pattern.quote(getProfileManager().getPackageName()) + "\\:([A-Z])$");
        final ArrayMap<String, Integer> results = new ArrayMap<>();
        // Each running process of the app is tested against the pattern. Names without the
        // one-letter suffix are skipped.
        for (ActivityManager.RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()) {
            final Matcher matcher = pattern.matcher(proc.processName);
            if (matcher.find()) {
                final String user = matcher.group(1);
                if (user != null) {
                    // If two processes carried the same letter, the one seen later would overwrite
                    // the earlier pid.
                    results.put(user, proc.pid);
                }
            }
        }
        return results;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Restores the dialog target and the pending passcode action, so a dialog or passcode
        // result that arrives after recreation still has a profile to act on.
        if (savedInstanceState != null) {
            selectedProfile = (ProfileDatabase.Profile) savedInstanceState.getSerializable("user");
            passCodeAction = savedInstanceState.getString("passCodeAction");
        }

        // Lets the host report that a profile's icon changed elsewhere. Only that profile's row is
        // reloaded and redrawn.
        getProfileManager().hostCallback = new ProfilesHost.Callback() {
            @Override
            public void onIconChanged(ProfileDatabase.Profile profile) {
                refreshProfile(ProfilesFragment.this, profile.user);
            }
        };

        // Runs when the passcode screen finishes. It always navigates back to the profiles screen
        // first. Only resultCode 1 resumes the action in passCodeAction; any other code simply
        // returns to the list.
        getProfileManager().passcodeCallback = new PasscodeFragment.PasscodeCallback() {
            @Override
            public void onResult(int resultCode) {
                getProfileManager().navigate("PROFILES");
                if (resultCode == 1) {
                    // The profile-editing cases copy the manager's selectedProfile into this
                    // fragment's field, because the dialog callbacks registered below read the
                    // fragment field, not the manager's.
                    switch (passCodeAction) {
                        case "PROFILE_ICON":
                            // The icon action hands the profile to the pictures screen through
                            // iconTarget instead of opening a dialog here.
                            getProfileManager().iconTarget = getProfileManager().selectedProfile;
                            getProfileManager().navigate("PICTURES");
                            return;
                        case "PROFILE_NAME":
                            selectedProfile = getProfileManager().selectedProfile;
                            DialogFragment nameDialog = PromptDialog.newInstance(
                                    true, "profile_update_name");
                            nameDialog.show(getProfileManager().getSupportFragmentManager(), null);
                            return;
                        case "PROFILE_HINT":
                            selectedProfile = getProfileManager().selectedProfile;
                            DialogFragment hintDialog = PromptDialog.newInstance(
                                    true, "profile_passcode_hint");
                            hintDialog.show(getProfileManager().getSupportFragmentManager(), null);
                            return;
                        case "PROFILE_RESET":
                            selectedProfile = getProfileManager().selectedProfile;
                            nameDialog = ConfirmDialog.newInstance(
                                    true, "profile_reset");
                            nameDialog.show(getProfileManager().getSupportFragmentManager(), null);
                            return;
                        case "PROFILE_DELETE":
                            selectedProfile = getProfileManager().selectedProfile;
                            nameDialog = ConfirmDialog.newInstance(
                                    true, "profile_delete");
                            nameDialog.show(getProfileManager().getSupportFragmentManager(), null);
                            return;
                        // A pass of -1 is the "no passcode" value used throughout this class. If
                        // pass is still -1 here, nothing is saved and the failure toast is shown.
                        case "PASSCODE_CREATE":
                            if (getProfileManager().selectedProfile.pass > -1) {
                                if (getProfileManager().database.saveProfile(getProfileManager().selectedProfile)) {
                                    refreshProfile(ProfilesFragment.this, getProfileManager().selectedProfile.user);
                                    showToast(ProfilesFragment.this, R.string.passcode_enable_done);
                                    return;
                                }
                            }
                            showToast(ProfilesFragment.this, R.string.passcode_enable_fail);
                            return;
                        case "PASSCODE_REMOVE":
                            // Clears the passcode and hint on the shared profile object before
                            // saving. If the save fails, the object keeps these cleared values in
                            // memory.
                            getProfileManager().selectedProfile.pass = -1;
                            getProfileManager().selectedProfile.hint = null;
                            if (getProfileManager().database.saveProfile(getProfileManager().selectedProfile)) {
                                refreshProfile(ProfilesFragment.this, getProfileManager().selectedProfile.user);
                                showToast(ProfilesFragment.this, R.string.passcode_remove_done);
                                return;
                            }
                            showToast(ProfilesFragment.this, R.string.passcode_remove_fail);
                            return;
                        case "PASSCODE_UPDATE":
                            // Same check as passcode creation: the update is saved only when pass
                            // is no longer -1.
                            if (getProfileManager().selectedProfile.pass > -1) {
                                if (getProfileManager().database.saveProfile(getProfileManager().selectedProfile)) {
                                    refreshProfile(ProfilesFragment.this, getProfileManager().selectedProfile.user);
                                    showToast(ProfilesFragment.this, R.string.passcode_update_done);
                                    return;
                                }
                            }
                            showToast(ProfilesFragment.this, R.string.passcode_update_fail);
                    }
                }
            }
        };

        // Prompt dialog callbacks keyed by action name.
        final HashMap<String, PromptDialog.PromptCallback> prompts = ActionRegistry.promptCallbacks;
        // Handles the new-profile prompt. The letter is picked only when the user confirms, so it
        // reflects the table at that moment.
        prompts.put("profile_create_new", new PromptDialog.PromptCallback() {
            @Override
            public void onReady() {
                dialog.applyText(R.id.head, ProfilesFragment.this.getString(R.string.profile_new_head));
                dialog.applyText(R.id.body, ProfilesFragment.this.getString(R.string.profile_new_body));
                dialog.applyText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_new_drop));
                dialog.applyText(R.id.done, ProfilesFragment.this.getString(R.string.profile_new_done));
            }

            @Override
            public void onResumed() {
                dialog.focusInput();
            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onConfirm(final String value, final boolean done) {
                // When done is false, no profile is created and no toast is shown.
                if (done) {
                    final String user = findFreeProfileLetter();
                    final String name = value.trim();
                    // Both a full set of 26 letters and a name that is blank after trimming lead
                    // to the same name-failure toast.
                    if (user != null && name.length() > 0) {
                        final ProfileDatabase.Profile profile = new ProfileDatabase.Profile(user, name);
                        if (getProfileManager().database.saveProfile(profile)) {
                            // The new profile goes to the top. Inserting at index 0 and then
                            // notifying a range of one item at 0 keeps positions in step, and the
                            // scroll brings the new row into view.
                            profiles.add(0, profile);
                            profileAdapter.notifyItemRangeInserted(0, 1);
                            profilesList.scrollToPosition(0);
                            showToast(ProfilesFragment.this, R.string.profile_new_done_toast);
                        } else {
                            showToast(ProfilesFragment.this, R.string.profile_new_fail_fail);
                        }
                    } else {
                        showToast(ProfilesFragment.this, R.string.profile_new_fail_name);
                    }
                }
            }
        });

        prompts.put("profile_update_name", new PromptDialog.PromptCallback() {
            @Override
            public void onReady() {
                // Pre-fills the input with the current name, which relies on selectedProfile
                // having been set before the dialog was shown.
                dialog.input.setText(selectedProfile.name);
                dialog.applyText(R.id.head, ProfilesFragment.this.getString(R.string.profile_name_head));
                dialog.applyText(R.id.body, ProfilesFragment.this.getString(R.string.profile_name_body));
                dialog.applyText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_name_drop));
                dialog.applyText(R.id.done, ProfilesFragment.this.getString(R.string.profile_name_done));
            }

            @Override
            public void onResumed() {
                dialog.focusInput();
            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onConfirm(final String value, final boolean done) {
                if (done) {
                    final String name = value.trim();
                    if (name.length() > 0) {
                        // The name is set on selectedProfile before saving. On success,
                        // refreshProfile then replaces the list entry with the copy read back from
                        // the database.
                        selectedProfile.name = name;
                        if (getProfileManager().database.saveProfile(selectedProfile)) {
                            showToast(ProfilesFragment.this, R.string.profile_name_1);
                            refreshProfile(ProfilesFragment.this, selectedProfile.user);
                        } else {
                            showToast(ProfilesFragment.this, R.string.profile_name_0);
                        }
                    } else {
                        showToast(ProfilesFragment.this, R.string.profile_name_i);
                    }
                }
            }
        });

        // Hint prompt, used for both creating and updating a hint. The existing hint, which may be
        // null, pre-fills the input.
        prompts.put("profile_passcode_hint", new PromptDialog.PromptCallback() {
            @Override
            public void onReady() {
                dialog.input.setText(selectedProfile.hint);
                dialog.applyText(R.id.head, ProfilesFragment.this.getString(R.string.passcode_hint_head));
                dialog.applyText(R.id.body, ProfilesFragment.this.getString(R.string.passcode_hint_body));
                dialog.applyText(R.id.drop, ProfilesFragment.this.getString(R.string.passcode_hint_drop));
                dialog.applyText(R.id.done, ProfilesFragment.this.getString(R.string.passcode_hint_done));
            }

            @Override
            public void onResumed() {
                dialog.focusInput();
            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onConfirm(final String value, final boolean done) {
                if (done) {
                    // The value is trimmed but may be empty, and an empty hint is saved. The
                    // options menu treats an empty hint like a missing one and offers "create"
                    // again.
                    selectedProfile.hint = value.trim();
                    if (getProfileManager().database.saveProfile(selectedProfile)) {
                        showToast(ProfilesFragment.this, R.string.passcode_hint_set_done);
                        refreshProfile(ProfilesFragment.this, selectedProfile.user);
                    } else {
                        showToast(ProfilesFragment.this, R.string.passcode_hint_set_fail);
                    }
                }
            }
        });

        // Second step of a reset, opened by the "profile_reset" confirm dialog below or by the
        // passcode path. The user must type the profile name to continue.
        prompts.put("profile_reset", new PromptDialog.PromptCallback() {
            @Override
            public void onReady() {
                dialog.applyText(R.id.head, ProfilesFragment.this.getString(R.string.profile_reset_p_head));
                dialog.applyText(R.id.body, UiUtils.fromHtmlCompat(ProfilesFragment.this.getString(R.string.profile_reset_p_body, selectedProfile.name)));
                dialog.applyText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_reset_p_drop));
                dialog.applyText(R.id.done, ProfilesFragment.this.getString(R.string.profile_reset_p_done));
            }

            @Override
            public void onResumed() {
                dialog.focusInput();
            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onConfirm(final String value, final boolean done) {
                if (done) {
                    // The comparison is exact, with no trimming and with case sensitivity. For
                    // example, "Work " does not match "Work", and the mismatch toast is shown.
                    if (selectedProfile.name.equals(value)) {
                        // Only a result of zero failures marks the size as 0 and redraws the row;
                        // any failure shows the reset-failure toast.
                        if (clearProfileData(ProfilesFragment.this, selectedProfile.user) == ZERO) {
                            profileSizes.put(selectedProfile.user, 0L);
                            showToast(ProfilesFragment.this, R.string.profile_reset_done);
                            refreshProfile(ProfilesFragment.this, selectedProfile.user);
                        } else {
                            showToast(ProfilesFragment.this, R.string.profile_reset_fail);
                        }
                    } else {
                        showToast(ProfilesFragment.this, R.string.profile_reset_name);
                    }
                }
            }
        });

        // Second step of a delete. It requires the same typed name, clears the profile's files,
        // removes its row from the profiles table, and then removes it from the list.
        prompts.put("profile_delete", new PromptDialog.PromptCallback() {
            @Override
            public void onReady() {
                dialog.applyText(R.id.head, ProfilesFragment.this.getString(R.string.profile_delete_p_head));
                dialog.applyText(R.id.body, UiUtils.fromHtmlCompat(ProfilesFragment.this.getString(R.string.profile_delete_p_body, selectedProfile.name)));
                dialog.applyText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_delete_p_drop));
                dialog.applyText(R.id.done, ProfilesFragment.this.getString(R.string.profile_delete_p_done));
            }

            @Override
            public void onResumed() {
                dialog.focusInput();
            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void onConfirm(final String value, final boolean done) {
                if (done) {
                    if (selectedProfile.name.equals(value)) {
                        if (clearProfileData(ProfilesFragment.this, selectedProfile.user) == ZERO) {
                            // SQLiteDatabase.delete returns the number of rows removed for the
                            // given letter, bound through the "?" placeholder.
                            if (getProfileManager().database.getWritableDatabase().delete(
                                    "profiles", "user = ?", new String[]{selectedProfile.user}) > -1) {
                                showToast(ProfilesFragment.this, R.string.profile_delete_done);
                                // The letter is copied before the loop, so the search uses the
                                // same value throughout.
                                final String user = selectedProfile.user;
                                for (ProfileDatabase.Profile profile : profiles) {
                                    if (profile.user.equals(user)) {
                                        final int index = profiles.indexOf(profile);
                                        profiles.remove(index);
                                        // The break right after the removal stops the for-each
                                        // loop before its iterator sees the changed list, which
                                        // would otherwise throw ConcurrentModificationException.
                                        profileAdapter.notifyItemRemoved(index);
                                        break;
                                    }
                                }
                                return;
                            }
                        }
                        // Reached when clearProfileData reported failures, or when the database
                        // branch did not return. In that case the list is left unchanged.
                        showToast(ProfilesFragment.this, R.string.profile_delete_fail);
                    } else {
                        showToast(ProfilesFragment.this, R.string.profile_delete_name);
                    }
                }
            }
        });

        // Confirm dialog callbacks keyed by action name.
        final HashMap<String, ConfirmDialog.ConfirmListener> confirms = ActionRegistry.confirmListeners;
        // First step of a reset: a yes/no confirmation. A positive answer opens the typed-name
        // prompt registered under the same key in the separate prompt map.
        confirms.put("profile_reset", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed(final boolean result) {
                if (result) {
                    final DialogFragment promptFragment = PromptDialog.newInstance(
                            true, "profile_reset");
                    promptFragment.show(getProfileManager().getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onViewReady() {
                // The body text puts the profile name into an HTML-formatted string, so this
                // callback also needs selectedProfile to be set.
                dialog.setText(R.id.head, ProfilesFragment.this.getString(R.string.profile_reset_c_head));
                dialog.setText(R.id.body, UiUtils.fromHtmlCompat(ProfilesFragment.this.getString(R.string.profile_reset_c_body, selectedProfile.name)));
                dialog.setText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_reset_c_drop));
                dialog.setText(R.id.done, ProfilesFragment.this.getString(R.string.profile_reset_c_done));
            }
        });

        // First step of a delete, mirroring the reset confirmation. A positive answer opens the
        // "profile_delete" prompt.
        confirms.put("profile_delete", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed(final boolean result) {
                if (result) {
                    final DialogFragment promptFragment = PromptDialog.newInstance(
                            true, "profile_delete");
                    promptFragment.show(getProfileManager().getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onViewReady() {
                dialog.setText(R.id.head, ProfilesFragment.this.getString(R.string.profile_delete_c_head));
                dialog.setText(R.id.body, UiUtils.fromHtmlCompat(ProfilesFragment.this.getString(R.string.profile_delete_c_body, selectedProfile.name)));
                dialog.setText(R.id.drop, ProfilesFragment.this.getString(R.string.profile_delete_c_drop));
                dialog.setText(R.id.done, ProfilesFragment.this.getString(R.string.profile_delete_c_done));
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the dialog target and the pending passcode action under the keys that onCreate
        // reads back.
        outState.putSerializable("user", selectedProfile);
        outState.putString("passCodeAction", passCodeAction);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // ProfileClickListener receives 0 for the close button and 1 for the new-profile button.
        view.findViewById(R.id.profiles_close).setOnClickListener(new ProfileClickListener(this, 0));
        view.findViewById(R.id.profiles_new).setOnClickListener(new ProfileClickListener(this, 1));
        // Must be assigned before getRunningProfileProcesses is called two lines below, because
        // that method uses it.
        activityManager = (ActivityManager) getProfileManager().getSystemService(Context.ACTIVITY_SERVICE);
        profiles = getProfileManager().database.listProfiles(false);
        runningProcesses = getRunningProfileProcesses();
        profilesList = view.findViewById(R.id.profiles_list);
        profilesList.setLayoutManager(new LinearLayoutManager(getProfileManager().getApplicationContext()));
        // The adapter is stored in profileAdapter at the same time it is attached, so the
        // callbacks can notify it later.
        profilesList.setAdapter(profileAdapter = new ProfileAdapter());
        // Compute the storage size of each profile off the UI thread, from a copy of the list, and
        // store the sizes back on the UI thread, which also changes the list and the sizes.
        final ArrayList<ProfileDatabase.Profile> listed = new ArrayList<>(profiles);
        // The copied list keeps the thread from iterating profiles while the UI thread inserts
        // into or removes from it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ArrayMap<String, Long> sizes = new ArrayMap<>();
                for (ProfileDatabase.Profile profile : listed) {
                    // Sizes are collected in a local map, so the shared profileSizes map is
                    // written only on the UI thread.
                    sizes.put(profile.user, ProfilesFragment.getProfileSize(ProfilesFragment.this, profile.user));
                }
                getProfileManager().runOnUiThread(() -> {
                    // putAll merges into the shared map. Every row may show a new size, so the
                    // whole adapter is redrawn.
                    profileSizes.putAll(sizes);
                    profileAdapter.notifyDataSetChanged();
                });
            }
        }.start();
    }

    /**
     * Adds up the bytes of the profile's matching database files and of its WebView data and cache
     * directories. It accepts only a single capital letter, and any other input gives 0.
     */
    private static long getProfileSize(final ProfilesFragment fragment, final String user) {
        long result = 0;
        if (user != null && user.matches("^[A-Z]$")) {
            final File databaseDirectory = new File(
                    fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "databases");
            if (databaseDirectory.exists() && databaseDirectory.isDirectory()) {
                final File[] files = databaseDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // This uses the same file-name rule as clearProfileData, so a reset frees
                        // exactly the bytes counted here. Change both patterns together.
                        if (file.isFile() && file.getName().matches("^[^\\_]+\\_" + user + "\\.db(\\-.*)?$")) {
                            result += file.length();
                        }
                    }
                }
            }
            // The same two directories that clearProfileData deletes are measured here through
            // DownloadHelper.directorySize.
            result += DownloadHelper.directorySize(
                    new File(fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "app_webview_" + user));
            result += DownloadHelper.directorySize(
                    new File(fragment.getProfileManager().getApplicationInfo().dataDir + "/" + "cache/webview_" + user));
        }
        return result;
    }

    /**
     * Holds one profile row. Its constructor inflates the themed layout, caches the child views,
     * and sets up both click handlers: tapping the row opens the profile, and the options button
     * builds a popup menu.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public View inactiveView;
        public View activeView;
        public ImageView profileIcon;
        public TextView profileName;
        public TextView profileSize;
        public TextView profileLast;

        public ProfileViewHolder(final ViewGroup parent) {
            super(ThemeHelper.inflate(
                    getProfileManager(), R.layout.element_profile_manager_item,
                    parent, false
            ));
            final View view = itemView;
            inactiveView = view.findViewById(R.id.inactive);
            activeView = view.findViewById(R.id.active);
            profileIcon = view.findViewById(R.id.profile_icon);
            profileName = view.findViewById(R.id.profile_name);
            profileSize = view.findViewById(R.id.profile_size);
            profileLast = view.findViewById(R.id.profile_last);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read at click time, so a row that moved after binding still
                    // opens the profile now at that position.
                    UiUtils.openProfile(getProfileManager(), profiles.get(ProfileViewHolder.this.getAdapterPosition()).user, null);
                }
            });
            // Clipping to the outline makes the icon container's shape cut off the drawn icon.
            view.findViewById(R.id.profile_icon_block).setClipToOutline(true);
            view.findViewById(R.id.profile_options).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The menu is rebuilt on each click from the profile's current state, so it
                    // matches the latest passcode and hint values.
                    final ProfileDatabase.Profile profile = profiles.get(ProfileViewHolder.this.getAdapterPosition());
                    final ArrayList<Bundle> list = new ArrayList<>();
                    // The "Z" profile gets no rename or icon-change items. The adapter also gives
                    // it its own default drawable.
                    if (!profile.user.equals("Z")) {
                        final Bundle changeName = new Bundle();
                        changeName.putInt("image", R.drawable.fa_regular_signature);
                        changeName.putInt("title", R.string.profile_change_name);
                        changeName.putInt("action", 0);
                        list.add(changeName);
                        final Bundle changeIcon = new Bundle();
                        changeIcon.putInt("image", R.drawable.fa_regular_image);
                        changeIcon.putInt("title", R.string.profile_change_icon);
                        changeIcon.putInt("action", 1);
                        list.add(changeIcon);
                    }
                    // With no passcode (-1), only "set passcode" is offered. Otherwise the menu
                    // offers change, remove, and a create or update hint item.
                    if (profile.pass == -1) {
                        final Bundle setPasscode = new Bundle();
                        setPasscode.putInt("image", R.drawable.fa_regular_key);
                        setPasscode.putInt("title", R.string.profile_set_passcode);
                        setPasscode.putInt("action", 2);
                        list.add(setPasscode);
                    } else {
                        final Bundle changePasscode = new Bundle();
                        changePasscode.putInt("image", R.drawable.fa_regular_pen);
                        changePasscode.putInt("title", R.string.profile_change_passcode);
                        changePasscode.putInt("action", 3);
                        list.add(changePasscode);
                        final Bundle removePasscode = new Bundle();
                        removePasscode.putInt("image", R.drawable.fa_regular_lock_open);
                        removePasscode.putInt("title", R.string.profile_remove_passcode);
                        removePasscode.putInt("action", 4);
                        list.add(removePasscode);
                        final String hint = profile.hint;
                        // A null or empty hint offers action 5 and any other hint offers action 6.
                        // Both are handled by the same case below.
                        if (hint == null || "".equals(hint)) {
                            final Bundle createHint = new Bundle();
                            createHint.putInt("image", R.drawable.fa_regular_face_thinking);
                            createHint.putInt("title", R.string.profile_create_passcode_hint);
                            createHint.putInt("action", 5);
                            list.add(createHint);
                        } else {
                            final Bundle updateHint = new Bundle();
                            updateHint.putInt("image", R.drawable.fa_regular_face_thinking);
                            updateHint.putInt("title", R.string.profile_update_passcode_hint);
                            updateHint.putInt("action", 6);
                            list.add(updateHint);
                        }
                    }
                    // Reset is offered for every profile, including "A" and "Z".
                    final Bundle resetProfile = new Bundle();
                    resetProfile.putInt("image", R.drawable.fa_regular_broom);
                    resetProfile.putInt("title", R.string.profile_reset_profile);
                    resetProfile.putInt("action", 7);
                    list.add(resetProfile);
                    // Delete is never offered for "A" or "Z", so the menu cannot remove these two
                    // profiles.
                    if (!profile.user.equals("A") && !profile.user.equals("Z")) {
                        final Bundle removeProfile = new Bundle();
                        removeProfile.putInt("image", R.drawable.fa_regular_trash_can);
                        removeProfile.putInt("title", R.string.profile_remove_profile);
                        removeProfile.putInt("action", 8);
                        list.add(removeProfile);
                    }
                    // The switch cases match the "action" numbers put into the bundles above, so
                    // renumbering an item means changing both places.
                    new PopupMenu(view, getProfileManager(), list) {
                        @Override
                        public void onItemSelected(final Object object) {
                            DialogFragment promptFragment;
                            switch ((Integer) object) {
                                case 0:
                                    // A protected profile first goes to the passcode screen in
                                    // mode 0, with PROFILE_NAME stored so that passcodeCallback
                                    // opens the same rename prompt after a successful check.
                                    if (profile.pass > -1) {
                                        passCodeAction = "PROFILE_NAME";
                                        getProfileManager().passcodeMode = 0;
                                        getProfileManager().selectedProfile = profile;
                                        getProfileManager().navigate("PASSCODE");
                                        return;
                                    }
                                    // An unprotected profile sets the dialog target and opens the
                                    // rename prompt directly.
                                    selectedProfile = profile;
                                    promptFragment = PromptDialog.newInstance(
                                            true, "profile_update_name");
                                    promptFragment.show(ProfilesFragment.this.getProfileManager().getSupportFragmentManager(), null);
                                    return;
                                case 1:
                                    if (profile.pass > -1) {
                                        passCodeAction = "PROFILE_ICON";
                                        getProfileManager().passcodeMode = 0;
                                        getProfileManager().selectedProfile = profile;
                                        getProfileManager().navigate("PASSCODE");
                                        return;
                                    }
                                    getProfileManager().iconTarget = profile;
                                    getProfileManager().navigate("PICTURES");
                                    return;
                                // Setting a passcode always goes through the passcode screen, in
                                // mode 1. The callback then saves the profile if pass is no longer
                                // -1.
                                case 2:
                                    passCodeAction = "PASSCODE_CREATE";
                                    getProfileManager().passcodeMode = 1;
                                    getProfileManager().selectedProfile = profile;
                                    getProfileManager().navigate("PASSCODE");
                                    return;
                                // Changing a passcode uses mode 2 and is saved by the
                                // PASSCODE_UPDATE case in passcodeCallback.
                                case 3:
                                    passCodeAction = "PASSCODE_UPDATE";
                                    getProfileManager().passcodeMode = 2;
                                    getProfileManager().selectedProfile = profile;
                                    getProfileManager().navigate("PASSCODE");
                                    return;
                                // Removing a passcode uses mode 0. On success, the callback clears
                                // pass and hint and saves.
                                case 4:
                                    passCodeAction = "PASSCODE_REMOVE";
                                    getProfileManager().passcodeMode = 0;
                                    getProfileManager().selectedProfile = profile;
                                    getProfileManager().navigate("PASSCODE");
                                    return;
                                case 5:
                                case 6:
                                    if (profile.pass > -1) {
                                        passCodeAction = "PROFILE_HINT";
                                        getProfileManager().passcodeMode = 0;
                                        getProfileManager().selectedProfile = profile;
                                        getProfileManager().navigate("PASSCODE");
                                        return;
                                    }
                                    selectedProfile = profile;
                                    promptFragment = PromptDialog.newInstance(
                                            true, "profile_passcode_hint");
                                    promptFragment.show(ProfilesFragment.this.getProfileManager().getSupportFragmentManager(), null);
                                    return;
                                // Reset opens the confirm dialog first, and its positive answer
                                // opens the typed-name prompt. A protected profile passes the
                                // passcode screen before either step.
                                case 7:
                                    if (profile.pass > -1) {
                                        passCodeAction = "PROFILE_RESET";
                                        getProfileManager().passcodeMode = 0;
                                        getProfileManager().selectedProfile = profile;
                                        getProfileManager().navigate("PASSCODE");
                                        return;
                                    }
                                    selectedProfile = profile;
                                    promptFragment = ConfirmDialog.newInstance(
                                            true, "profile_reset");
                                    promptFragment.show(ProfilesFragment.this.getProfileManager().getSupportFragmentManager(), null);
                                    return;
                                // Delete follows the same two-step confirm-then-type flow as
                                // reset, behind the passcode screen when a passcode is set.
                                case 8:
                                    if (profile.pass > -1) {
                                        passCodeAction = "PROFILE_DELETE";
                                        getProfileManager().passcodeMode = 0;
                                        getProfileManager().selectedProfile = profile;
                                        getProfileManager().navigate("PASSCODE");
                                        return;
                                    }
                                    selectedProfile = profile;
                                    promptFragment = ConfirmDialog.newInstance(
                                            true, "profile_delete");
                                    promptFragment.show(ProfilesFragment.this.getProfileManager().getSupportFragmentManager(), null);
                            }
                        }
                    };
                }
            });
        }
    }

    /**
     * Binds each entry of profiles to a ProfileViewHolder, so the item count is always the current
     * list size.
     */
    public class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {
        @Override
        public ProfileViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new ProfileViewHolder(parent);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public void onBindViewHolder(final ProfileViewHolder holder, final int position) {
            final ProfileDatabase.Profile profile = profiles.get(position);
            holder.profileName.setText(profile.name);
            // A profile without a stored icon gets a default drawable, with a separate one for
            // "Z". A stored icon is decoded and shown through ImageLoader.
            if (profile.icon == null) {
                holder.profileIcon.setImageResource(profile.user.equals("Z") ? R.drawable.icon_incognito : R.drawable.icon_user);
            } else {
                ImageLoader.decodeAndShow(
                        getProfileManager(), profile.icon,
                        new FaviconIconCallback(this, holder)
                );
            }
            // A letter found in the running-process snapshot shows the active view. Any other
            // profile shows the inactive view with a last-used text.
            if (runningProcesses.containsKey(profile.user)) {
                holder.inactiveView.setVisibility(View.GONE);
                holder.activeView.setVisibility(View.VISIBLE);
            } else {
                holder.inactiveView.setVisibility(View.VISIBLE);
                holder.activeView.setVisibility(View.GONE);
                String result = getString(R.string.never_used);
                // A timestamp of 0 or less keeps "never used". Otherwise the elapsed seconds pick
                // a unit: 90000 gives 1 day, 7200 gives 2 hours, and exactly 3600 is not over 3600
                // so it gives 60 minutes. A gap of 60 seconds or less, or a negative gap, gives
                // "just now".
                if (profile.unix > 0) {
                    final long now = UiUtils.currentTimeSeconds();
                    final long then = profile.unix;
                    final long diff = now - then;
                    if (diff > 86400) {
                        result = getString(R.string.n_d_ago, diff / 86400);
                    } else if (diff > 3600) {
                        result = getString(R.string.n_h_ago, diff / 3600);
                    } else if (diff > 60) {
                        result = getString(R.string.n_m_ago, diff / 60);
                    } else {
                        result = getString(R.string.just_now);
                    }
                }
                holder.profileLast.setText(result);
            }
            // A profile whose size has not arrived yet from the background thread shows as 0
            // bytes.
            final Long profileSize = profileSizes.get(profile.user);
            holder.profileSize.setText(UiUtils.formatBytes(profileSize == null ? 0 : profileSize, 1024));
        }
    }
}
