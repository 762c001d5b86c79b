/*
 * Base dialog fragment that centers and sizes its window when it starts. When its view is created,
 * it reads the "lazy" argument to decide whether an outside touch or a click on the root view
 * dismisses it, then sets the dialog animation. Subclasses call super.onViewCreated so this
 * behavior applies to them. The host getters cast the attached activity to each host type, so they
 * return null before attach or after detach and throw when the activity is not of that type.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.dralatix.neon.R;

import app.base.BaseActivity;
import app.host.ActionRegistry;
import app.host.ActivityInterface;
import app.theme.UiUtils;

public abstract class BaseDialog extends DialogFragment {

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;

        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The guard keeps the division by density away from zero and ignores unset metrics; in
            // that case the window just wraps its content. The dp width is widthPixels / density
            // truncated to a whole number, the helper's result is capped at 320, and the cap is
            // multiplied back by density, so at density 3 the widest window is 960 px.
            if (metrics.density > 0 && metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                // width derived from the screen width in dp, capped at 320dp
                int percent = (int) UiUtils.percentOf((long) (metrics.widthPixels / metrics.density), 80);
                // The cap applies in dp, before the conversion to pixels, so the limit is the same
                // on every density.
                int capped = Math.min(percent, 320);

                window.setLayout((int) (capped * metrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Bundle arguments = getArguments();
        // With no arguments, or no "lazy" key, getBoolean gives false, so the dialog ignores
        // outside touches and root clicks.
        boolean cancelable = (arguments != null) && arguments.getBoolean("lazy");

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }

        if (cancelable) {
            // Kind 0 dismisses the dialog. Only clicks that reach the root view itself trigger it,
            // not clicks taken by child views that have their own listeners.
            view.setOnClickListener(new DialogClickListener(this, 0));
        }

        if (dialog != null) {
            // The animation style is set each time a view is created, so a recreated dialog
            // animates the same way.
            dialog.getWindow().setWindowAnimations(R.style.NEON_DialogAnimation);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public BaseActivity getFragmentHost() {
        return (BaseActivity) getActivity();
    }

    public ActionRegistry getAppHost() {
        return (ActionRegistry) getActivity();
    }

    public ActivityInterface getMainHost() {
        return (ActivityInterface) getActivity();
    }

    public ActivityInterface getHostActivity() {
        return getMainHost();
    }
}
