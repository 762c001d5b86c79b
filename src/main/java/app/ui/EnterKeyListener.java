/*
 * Consumes only the release of the Enter key and lets every other key event pass through. The
 * three shared instances differ only in kind, and every kind applies the same test.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyListener implements View.OnKeyListener {
    public final int kind;

    public EnterKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean gate;
        switch (kind) {
            case 0:
                // gate is true for anything other than an Enter key-up; onKey returns its
                // negation, so a true result means the event was consumed.
                gate = event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER;
                break;
            case 1:
                gate = event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER;
                break;
            default:
                gate = event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER;
        }
        return !gate;
    }

    public static final EnterKeyListener TAB_ENTER_KEY = new EnterKeyListener(0);

    public static final EnterKeyListener LIST_ENTER_KEY = new EnterKeyListener(1);

    public static final EnterKeyListener DEFAULT_ENTER_KEY = new EnterKeyListener(2);
}
