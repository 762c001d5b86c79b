/*
 * Holds a theme and three views typed as Object, so subclasses cast them back to their real view
 * types before use. The two constructors take different view types and orders but fill the same
 * three fields, the second assigning toggle, hint and label in that parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class ProfileRowBindingBase extends ViewDataBinding {
    public ThemeHelper theme;
    public final Object label;
    public final Object toggle;
    public final Object hint;

    public ProfileRowBindingBase(Object component, View root, int binding, TextView label, CompoundButton toggle, TextView hint) {
        super(component, root, binding);
        this.label = label;
        this.toggle = toggle;
        this.hint = hint;
    }

    /**
     * Used by ProfilesBinding, where toggle is a LinearLayoutCompat and hint receives a
     * RecyclerView.
     */
    public ProfileRowBindingBase(Object component, View root, int binding, LinearLayoutCompat toggle, View hint, View label) {
        super(component, root, binding);
        this.toggle = toggle;
        this.hint = hint;
        this.label = label;
    }
}
