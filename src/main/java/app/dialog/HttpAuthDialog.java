/*
 * Collects HTTP authentication credentials for a callback that the host keeps in its authCallbacks
 * map under the "bind" argument. Done reports the typed user and password, and drop reports two
 * nulls. The answered flag stops onDismiss from sending a second report after either button.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class HttpAuthDialog extends BaseDialog {

    public static final int DEFAULT_FLAGS2 = 0;

    public boolean answered;
    public AuthCallback callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        if (arguments != null) {
            // The lookup runs on every onCreate, including recreation, so the callback comes from
            // the host's map by key and not from saved state.
            callback = getAppHost().authCallbacks.get(arguments.getString("bind"));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView infoView = view.findViewById(R.id.info);
        final EditText userInput = view.findViewById(R.id.user);
        final EditText passInput = view.findViewById(R.id.pass);

        Bundle arguments = getArguments();
        // The fallback text is used only when there are no arguments at all. With arguments but no
        // "host", getString passes null to the format.
        infoView.setText(getString(R.string.http_auth_info,
                (arguments == null ? "This website" : arguments.getString("host"))));

        view.findViewById(R.id.drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCredentials(null, null);
                // Set before dismiss, because dismissing calls onDismiss, which reports null
                // credentials unless answered is true.
                answered = true;
                dismiss();
            }
        });

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCredentials(userInput.getText().toString(), passInput.getText().toString());
                answered = true;
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_http_auth, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any other dismissal, such as back or an outside touch, reports null credentials unless
        // isStateSaved() returns true.
        if (!isStateSaved() && !answered) {
            callback.onCredentials(null, null);
        }
    }

    /**
     * Receives either the entered user and password or two nulls when the request is declined.
     */
    public static abstract class AuthCallback {
        public abstract void onCredentials(String user, String pass);
    }
}
