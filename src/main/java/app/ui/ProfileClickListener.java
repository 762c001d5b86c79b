/*
 * Handles clicks on the profiles screen, with the action chosen by kind. Kind 0 closes the profile
 * manager, and any other kind opens a prompt to create a profile. That prompt is offered only
 * while findFreeProfileLetter returns a letter; otherwise a limit toast is shown.
 */
package app.ui;

import android.view.View;

import com.dralatix.neon.R;
import app.dialog.PromptDialog;
import app.theme.UiUtils;

public final class ProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfilesFragment fragment;

    public ProfileClickListener(ProfilesFragment profilesFragment, int kind) {
        this.kind = kind;
        fragment = profilesFragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ProfilesFragment fragment = this.fragment;
                fragment.getProfileManager().finish();
                return;
            default:
                fragment = this.fragment;
                // A null letter is treated as the profile limit being reached.
                if (fragment.findFreeProfileLetter() != null) {
                    PromptDialog.newInstance(true, "profile_create_new").show(fragment.getProfileManager().getSupportFragmentManager(), null);
                } else {
                    UiUtils.showToast(fragment.getContext(), R.string.profile_new_fail_limit);
                }
        }
    }
}
