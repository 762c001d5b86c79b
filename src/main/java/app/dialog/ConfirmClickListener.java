/*
 * Click handler for ConfirmDialog: kind 0 serves the drop and done buttons, marking the dialog
 * handled and reporting whether done was pressed before dismissing, while any other kind forwards
 * the click to the tick box.
 */
package app.dialog;

import android.view.View;

import com.dralatix.neon.R;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final ConfirmDialog dialog;

    public ConfirmClickListener(ConfirmDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.handled = true;
                dialog.listener.onConfirmed((view.getId() == R.id.done));
                dialog.dismiss();
                break;
            default:
                dialog.tickBox.performClick();
        }
    }
}
