/*
 * Sends one shared click handler to three actions by kind. Kind 0 casts the target to BaseDialog
 * and dismisses it. Kind 1 submits a PromptDialog. Every other kind casts the target to
 * ProfilesHost and navigates to "PROFILES", so the kind passed in must match the fragment type.
 */
package app.dialog;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dralatix.neon.R;

import app.ui.ProfilesHost;

/**
 * Click listener shared by several fragments; {@code kind} selects the action.
 */

public final class DialogClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public DialogClickListener(Fragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                BaseDialog dialog = (BaseDialog) target;
                dialog.dismiss();
                break;
            }

            case 1: {
                PromptDialog dialog = (PromptDialog) target;

                // submitted is set before the callback and dismiss so that PromptDialog.onDismiss
                // sees it and does not report a second onConfirm with false.
                dialog.submitted = true;
                // The confirmed flag is true only for the done button, so the drop button reports
                // the typed text with false.
                dialog.callback.onConfirm(
                        dialog.input.getEditableText().toString(), v.getId() == R.id.done
                );

                dialog.dismiss();
                break;
            }

            default: {
                ProfilesHost host = (ProfilesHost) target;
                host.getMainHost().navigate("PROFILES");
                break;
            }
        }
    }
}
