/*
 * Lets the user choose a value with a SeekBar and shows the callback's text for it. newInstance
 * packs the settings into arguments. onCreate clamps them, fetches the callback registered under
 * "bind" and links it back to this dialog. onViewCreated wires the bar and the two buttons and
 * then calls onViewReady. The handled flag keeps a button press and the dismissal that follows
 * from both reporting.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.host.ActionRegistry;
import app.theme.ThemeHelper;

/**
 * Picks a whole number from 1 to "max", starting at "value". The callback is found under "bind"
 * in ActionRegistry.sliderCallbacks and gets the result once: through drop, done or dismissal.
 */
public class SliderDialog extends BaseDialog {

    public View rootView;
    public SeekBar seekBar;
    public TextView valueView;
    public CheckBox tickBox;
    public int value;
    public int max;
    public boolean handled = false;
    public SliderCallback callback;

    public abstract static class SliderCallback {
        public SliderDialog dialog;

        public abstract void onViewReady();

        public abstract void onConfirmed(boolean confirmed, int result, boolean isTemp);

        public abstract String valueToString(int result);
    }

    public static SliderDialog newInstance(int value, int max, boolean lazy, String bind) {
        Bundle bundle = new Bundle();
        SliderDialog dialog = new SliderDialog();
        bundle.putInt("value", value);
        bundle.putInt("max", max);
        bundle.putBoolean("lazy", lazy);
        bundle.putString("bind", bind);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // max is clamped to at least 1, and value to between 1 and max. Max 0 with value 5
            // gives max 1 and value 1, and max 10 with value 0 gives value 1.
            max = Math.max(1, args.getInt("max"));
            value = Math.min(Math.max(1, args.getInt("value")), max);
            callback = ActionRegistry.sliderCallbacks.get(args.getString("bind"));
            if (callback != null) callback.dialog = this;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses rootView, so it works only after onViewCreated has assigned it, for example when called
     * from onViewReady.
     */
    public void setTextById(int viewId, int strRes) {
        // The agree row shows only once a term text is set.
        if (viewId == R.id.term) {
            rootView.findViewById(R.id.agree).setVisibility(View.VISIBLE);
        }
        ((TextView) rootView.findViewById(viewId)).setText(getString(strRes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_seek, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(R.id.seek);
        valueView = view.findViewById(R.id.value);
        tickBox = view.findViewById(R.id.tick);
        view.findViewById(R.id.agree).setVisibility(View.GONE);
        // performClick toggles the box and runs its own click listener, so tapping the row acts
        // like tapping the box.
        view.findViewById(R.id.agree).setOnClickListener(v -> tickBox.performClick());
        // The bar runs from 0, so progress p stands for the value p + 1.
        seekBar.setMax(max - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // For example, progress 0 shows the text for 1, and progress max - 1 shows the
                // text for max.
                valueView.setText(callback.valueToString(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // With value 1 the progress stays at 0, which fires no change callback, so the next line
        // sets the text directly.
        seekBar.setProgress(value - 1);
        valueView.setText(callback.valueToString(value));
        View.OnClickListener buttons = v -> {
            // Set first so that onDismiss does not report a second, false result.
            handled = true;
            // confirmed is true only for the done button. The result is the bar position plus 1,
            // and isTemp carries the tick box state.
            callback.onConfirmed(v.getId() == R.id.done, seekBar.getProgress() + 1, tickBox.isChecked());
            dismiss();
        };
        view.findViewById(R.id.drop).setOnClickListener(buttons);
        view.findViewById(R.id.done).setOnClickListener(buttons);
        // Called last, once every view and listener is in place.
        callback.onViewReady();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A dismissal while state is saved reports nothing. Otherwise an unhandled close reports
        // "not confirmed" with the starting value, not the current bar position.
        if (!isStateSaved() && !handled) callback.onConfirmed(false, value, false);
    }
}
