/*
 * Generic text prompt driven by a PromptCallback that the host keeps in its promptCallbacks map
 * under the "bind" argument. onCreate binds the callback and gives it a back-reference.
 * onViewCreated wires the input, the agree row, and drop and done through DialogClickListener kind
 * 1, then calls onReady so the callback can fill texts with applyText. onResume schedules
 * onResumed. onDismiss reports onConfirm with false when nothing was submitted. rootView must be
 * set before any applyText call.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

import app.ui.Tab.DefaultCallback;

public class PromptDialog extends BaseDialog {

    public boolean submitted;

    public EditText input;
    public CheckBox agreeBox;
    public PromptCallback callback;
    public View rootView;

    public PromptDialog() {
        this.submitted = false;
    }

    /**
     * Like applyText, this needs rootView, so it works only from onViewCreated onward, for example
     * inside onReady.
     */
    public void setTextFromResource(int viewId, int textId) {
        applyText(viewId, getResources().getString(textId));
    }

    public static PromptDialog newInstance(boolean lazy, String id) {
        Bundle args = new Bundle();
        PromptDialog fragment = new PromptDialog();

        args.putBoolean("lazy", lazy);
        args.putString("bind", id);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selects all the text before focusing, so typing replaces it. The keyboard is requested
     * through the host activity's input method service.
     */
    public void focusInput() {
        input.selectAll();
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager) getFragmentHost().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before anything else, because onReady below may call applyText, which reads
        // rootView.
        rootView = view;
        super.onViewCreated(view, savedInstanceState);

        // A callback lost with the process, or never bound, has nothing to fill or report to.
        if (callback == null) {
            dismiss();
            return;
        }

        input = view.findViewById(R.id.edit);
        agreeBox = view.findViewById(R.id.tick);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit with no arguments. The callback reads the current text
                // through its dialog's input.
                callback.onTextChanged();
            }
        });

        // Tapping anywhere on the agree row toggles the checkbox as if the box itself were tapped.
        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { agreeBox.performClick(); }
        });

        // Runs after input and agreeBox are bound but before the buttons are wired, so the
        // callback can set texts and state first.
        callback.onReady();

        // One listener serves both buttons. It tells them apart by view id, and only done
        // confirms.
        DialogClickListener listener = new DialogClickListener(this, 1);
        view.findViewById(R.id.drop).setOnClickListener(listener);
        view.findViewById(R.id.done).setOnClickListener(listener);
    }

    public void applyText(int id, CharSequence text) {
        // For the term text, empty or null text hides the whole agree row.
        if (id == R.id.term) {
            rootView.findViewById(R.id.agree).setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }

        // For the body, empty text shows the empty placeholder and hides the body block, and
        // non-empty text does the reverse.
        if (id == R.id.body) {
            if (!TextUtils.isEmpty(text)) {
                rootView.findViewById(R.id.body_empty).setVisibility(View.GONE);
                rootView.findViewById(R.id.body_block).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.body_empty).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.body_block).setVisibility(View.GONE);
            }
        }

        ((TextView) rootView.findViewById(id)).setText(text, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted 100 ms after every resume, so onResumed runs again each time the dialog comes
        // back to the foreground; a dialog closed within that time is left alone.
        rootView.postDelayed(() -> { if (isResumed()) callback.onResumed(); }, 100L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        if (arguments != null) {
            // If the key is missing, callback stays null and onViewCreated dismisses the dialog at
            // once.
            callback = getAppHost().promptCallbacks.get(arguments.getString("bind"));

            if (callback != null) {
                // The back-reference lets the callback reach input, agreeBox and applyText.
                callback.dialog = this;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Without a submit, a DefaultCallback always gets onConfirm with false. Other callbacks
        // get it only when isStateSaved() is false.
        if (callback != null && (callback instanceof DefaultCallback || !isStateSaved()) && !submitted) {
            callback.onConfirm(input.getEditableText().toString(), false);
        }
    }

    /**
     * Callback contract: onReady once the view is bound, onTextChanged after each edit, onResumed
     * shortly after each resume, and onConfirm with the text and true only for done, or false for
     * drop and unsubmitted dismissals.
     */
    public static abstract class PromptCallback {

        public PromptDialog dialog;

        public abstract void onReady();
        public abstract void onTextChanged();

        public abstract void onConfirm(String text, boolean confirmed);
        public abstract void onResumed();
    }
}
