/*
 * Holds the views shared by two form layouts in public final fields, plus a mutable ThemeHelper
 * model. Each of the two constructors hands component, root and localFieldCount to
 * ViewDataBinding, then assigns the fields from its own parameter list. The same field can
 * therefore hold different view types depending on the constructor used, so a caller must cast
 * according to the layout it built.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

// Shared base of two layouts; each constructor fills the fields with its own view types.
public abstract class FormBaseBinding extends ViewDataBinding {
    public final TextView label;
    public final TextView hint;
    /**
     * Typed Object because the first constructor stores a LinearLayoutCompat here and the second
     * an AppCompatCheckBox.
     */
    public final Object container;
    public final Object leadingView;
    public final Object trailingView;
    public final Object accessory;
    public final Object separator;
    public final Object inputField;
    /**
     * Neither constructor sets model, so it stays null until assigned.
     */
    public ThemeHelper model;

    /**
     * The parameter named separator goes into container, and labelText2 goes into the separator
     * field; sectionLayout is taken but not stored.
     */
    public FormBaseBinding(Object component, View root, int localFieldCount, final TextView label, final TextView hint, final LinearLayoutCompat sectionLayout, final TextView separator, final LinearLayoutCompat inputLayout, final LinearLayoutCompat actionLayout, final AppCompatRatingBar ratingBar, final TextView labelText2, final AppCompatEditText searchInput) {
        super(component, root, localFieldCount);
        this.label = label;
        this.hint = hint;
        this.container = separator;
        this.leadingView = inputLayout;
        this.trailingView = actionLayout;
        this.accessory = ratingBar;
        this.separator = labelText2;
        this.inputField = searchInput;
    }

    /**
     * Here checkBox fills container, webView leadingView, contentSection trailingView, progressBar
     * accessory, helpText hint and formSection inputField.
     */
    public FormBaseBinding(Object component, View root, int localFieldCount, final TextView label, final LinearLayoutCompat sectionLayout, final AppCompatCheckBox checkBox, final View separator, final WebView webView, final ConstraintLayout contentSection, final ProgressBar progressBar, final TextView helpText, final ConstraintLayout formSection) {
        super(component, root, localFieldCount);
        this.label = label;
        this.container = checkBox;
        this.separator = separator;
        this.leadingView = webView;
        this.trailingView = contentSection;
        this.accessory = progressBar;
        this.hint = helpText;
        this.inputField = formSection;
    }
}
