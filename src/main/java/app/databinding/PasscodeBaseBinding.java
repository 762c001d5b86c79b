/*
 * Holds the views of a passcode keypad layout as public fields, together with the theme that
 * subclasses read when repainting. The constructor passes the binding component, root and local
 * field count to ViewDataBinding and stores eight of the views in fields.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.theme.ThemeHelper;

public abstract class PasscodeBaseBinding extends androidx.databinding.ViewDataBinding {

    public final LinearLayoutCompat bottomPanel;
    public final TextView bottomLabel;
    public final LinearLayoutCompat centerPanel;
    public final TextView centerLabel;
    public final LinearLayoutCompat leftPanel;
    public final TextView leftLabel;
    public final AppCompatImageView leftIcon;
    public final LinearLayoutCompat rightPanel;
    /**
     * Set by the subclass's setTheme() and read once at the start of each executeBindings() pass;
     * null until a theme is set.
     */
    public ThemeHelper theme;

    /**
     * The subclass passes views positionally, and most parameters share the type
     * LinearLayoutCompat. The parameter order must therefore match PasscodeBinding's argument
     * order, because a swap still compiles and binds the wrong view.
     */
    public PasscodeBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat passcode0,
            LinearLayoutCompat passcode1, LinearLayoutCompat passcode2, LinearLayoutCompat passcode3,
            LinearLayoutCompat passcode4, LinearLayoutCompat passcode5, LinearLayoutCompat passcode6,
            LinearLayoutCompat passcode7, LinearLayoutCompat passcode8, LinearLayoutCompat passcode9,
            LinearLayoutCompat passcodeD, LinearLayoutCompat centerPanel, LinearLayoutCompat passcodeDots,
            LinearLayoutCompat passcodeH, TextView leftLabel, AppCompatImageView leftIcon, LinearLayoutCompat bottomPanel,
            LinearLayoutCompat leftPanel, LinearLayoutCompat passcodeInput, TextView bottomLabel,
            LinearLayoutCompat rightPanel, TextView centerLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.centerPanel = centerPanel;
        this.leftLabel = leftLabel;
        this.leftIcon = leftIcon;
        this.bottomPanel = bottomPanel;
        this.leftPanel = leftPanel;
        this.bottomLabel = bottomLabel;
        this.rightPanel = rightPanel;
        this.centerLabel = centerLabel;
    }
}
