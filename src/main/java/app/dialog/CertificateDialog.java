/*
 * Shows four strings passed as arguments under the keys "B", "T", "F" and "E" in the ssl_b, ssl_t,
 * ssl_f and ssl_e text views of the dialog_certificate layout.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class CertificateDialog extends BaseDialog {

    /**
     * Inflates through ThemeHelper with the main host, without attaching to the container.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(
                getMainHost(),
                inflater,
                R.layout.dialog_certificate,
                container,
                false
        );
    }

    @Override public void onViewCreated(final View contentView, Bundle savedInstanceState) {
        super.onViewCreated(
                contentView,
                savedInstanceState
        );

        // Bind views
        TextView         sslB        =   contentView.findViewById(R.id.ssl_b);
        TextView            sslT    =   contentView.findViewById(R.id.ssl_t);
        TextView             sslF  =   contentView.findViewById(R.id.ssl_f);
        TextView              sslE =  contentView.findViewById(R.id.ssl_e);
        // Without arguments, the views keep their layout text; a key absent from the bundle yields
        // null from getString.
        Bundle                   args = getArguments();
        if (args != null) {
                                 sslB. setText(args.getString("B"));
                                sslT. setText(args.getString("T"));
                               sslF. setText(args.getString("F"));
                              sslE. setText(args.getString("E"));
        }
    }
}
