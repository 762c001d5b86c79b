/*
 * Base class for row bindings that share a container, a leading view, an indicator and three text
 * views, along with a theme field that subclasses fill in. Three constructors accept different
 * view types for the same fields. containerLayout, leadingView and indicatorView are typed Object
 * so that each constructor can store its own view type there, and subclasses cast them back.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.theme.ThemeHelper;

public abstract class RowBindingBase extends androidx.databinding.ViewDataBinding {

    /**
     * Holds a LinearLayoutCompat from the first and third constructors and a TextView from the
     * second.
     */
    public final Object containerLayout;
    public final Object leadingView;
    /**
     * Holds a ProgressBar, a CheckBox or a LinearLayoutCompat depending on the constructor;
     * casting it to the wrong type fails at run time with ClassCastException.
     */
    public final Object indicatorView;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public ThemeHelper theme;

    /**
     * Overload resolution picks a constructor from the static types of the subclass's casts; a
     * ProgressBar in the fourth view position selects this one.
     */
    public RowBindingBase(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat actionLayout,
            AppCompatImageView leadingView, LinearLayoutCompat containerLayout, ProgressBar indicatorView,
            TextView primaryText, TextView secondaryText, TextView tertiaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leadingView = leadingView;
        this.containerLayout = containerLayout;
        this.indicatorView = indicatorView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }
    /**
     * A CheckBox as the last argument selects this constructor.
     */
    public RowBindingBase(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat agreeLayout,
            TextView primaryText, TextView secondaryText, TextView tertiaryText,
            TextView leadingView, TextView containerLayout, CheckBox indicatorView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.leadingView = leadingView;
        this.containerLayout = containerLayout;
        this.indicatorView = indicatorView;
    }
    public RowBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView primaryText,
            LinearLayoutCompat container, AppCompatImageView leadingView, LinearLayoutCompat containerLayout, TextView secondaryText,
            LinearLayoutCompat indicatorView, TextView tertiaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.leadingView = leadingView;
        this.containerLayout = containerLayout;
        this.secondaryText = secondaryText;
        this.indicatorView = indicatorView;
        this.tertiaryText = tertiaryText;
    }
}
