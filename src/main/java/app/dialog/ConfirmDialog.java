package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.host.ActionRegistry;
import app.theme.ThemeHelper;
import app.ui.Prompts;

/**
 * Shows a confirmation with drop and done buttons and an optional agree row holding a tick box,
 * and reports through a ConfirmListener found by the "bind" argument. onCreate links the listener
 * back to this dialog. onViewCreated wires the buttons through ConfirmClickListener and then calls
 * onViewReady, so the listener can set texts, and later read isTicked when onConfirmed arrives.
 */
public class ConfirmDialog extends BaseDialog {

    public View rootView;
    public CheckBox tickBox;
    /**
     * Set by a button press, so that onDismiss does not report false after a real answer.
     */
    public boolean handled = false;
    public ConfirmListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            requireArguments();
            listener = ActionRegistry.confirmListeners.get(args.getString("bind"));
            if (listener != null) listener.dialog = this;
        }
        super.onCreate(savedInstanceState);
    }

    public void setTextById(int viewId, int textId) {
        setText(viewId, requireContext().getString(textId));
    }

    public abstract static class ConfirmListener {
        public ConfirmDialog dialog;

        public abstract void onViewReady();

        public abstract void onConfirmed(boolean confirm);

        /**
         * Listeners that are Prompts.ConfirmableDialog instances count as strict, and onDismiss
         * reports false to them even when the state is saved.
         */
        public boolean isStrict() {
            return this instanceof Prompts.ConfirmableDialog;
        }
    }

    /**
     * lazy is stored as "lazy" and bind as "bind", the key of the listener in
     * ActionRegistry.confirmListeners.
     */
    public static ConfirmDialog newInstance(boolean lazy, String bind) {
        Bundle bundle = new Bundle();
        ConfirmDialog confirmDialog = new ConfirmDialog();
        bundle.putBoolean("lazy", lazy);
        bundle.putString("bind", bind);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    /**
     * Setting R.id.term also shows the agree row for non-empty text and hides it for null or empty
     * text; the text is stored as SPANNABLE.
     */
    public void setText(int viewId, CharSequence text) {
        View view;
        if (viewId == R.id.term) {
            view = rootView.findViewById(R.id.agree);
            view.setVisibility((text != null && text.length() > 0) ? View.VISIBLE : View.GONE);
        }
        view = rootView.findViewById(viewId);
        ((TextView) view).setText(text, TextView.BufferType.SPANNABLE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return ThemeHelper.inflateWithInflater(getHostActivity(), layoutInflater, R.layout.dialog_confirm, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Set before onViewReady because setText looks views up through rootView.
        rootView = view;
        super.onViewCreated(view, bundle);
        // A listener lost with the process, or never bound, has nothing to fill or report to.
        if (listener == null) {
            dismiss();
            return;
        }
        // tickBox is looked up before onViewReady, so the listener can use isTicked, and the agree
        // row's click can forward to it.
        ConfirmClickListener buttonListener = new ConfirmClickListener(this, 0);
        tickBox = rootView.findViewById(R.id.tick);
        // Kind 1 makes a tap anywhere on the agree row toggle the tick box.
        view.findViewById(R.id.agree).setOnClickListener(new ConfirmClickListener(this, 1));
        view.findViewById(R.id.drop).setOnClickListener(buttonListener);
        view.findViewById(R.id.done).setOnClickListener(buttonListener);
        listener.onViewReady();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Returns without a listener, when a button already reported, or when a non-strict
        // listener's state is saved; strict listeners always get false otherwise.
        if (listener == null || !listener.isStrict() && isStateSaved() || handled) return;
        listener.onConfirmed(false);
    }

    /**
     * Valid only after onViewCreated has found tickBox.
     */
    public boolean isTicked() {
        return tickBox.isChecked();
    }
}
