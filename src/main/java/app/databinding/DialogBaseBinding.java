/*
 * Abstract data binding base that holds five view references typed only as Object, plus a public
 * ThemeHelper field for subclasses. Three constructors, picked by Java overload rules from their
 * parameter types, each pass the observed-field count to ViewDataBinding and store their views
 * into the five fields in a different arrangement.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class DialogBaseBinding extends ViewDataBinding {
    
    public final Object captionView;
    
    /**
     * Not final and assigned by none of the constructors, so it stays null until set from outside.
     */
    public Object countView;
    
    public final Object inputView;
    
    public final Object searchView;
    
    public final Object titleView;
    
    public final Object valueView;
    
    public ThemeHelper theme;
    
    public DialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View titleLabel, View subtitleLabel, View countLabel, View inputEdit,
        View searchEdit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleLabel;
        this.valueView = subtitleLabel;
        this.captionView = countLabel;
        this.inputView = inputEdit;
        this.searchView = searchEdit;
    }
    
    /**
     * Stores the first button panel in valueView and the content text in titleView. Readers must
     * follow this per-constructor mapping, not the parameter names.
     */
    public DialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayoutCompat firstButtonPanel, View secondButtonPanel, LinearLayoutCompat fourthButtonPanel,
        LinearLayoutCompat thirdButtonPanel, TextView contentView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.valueView = firstButtonPanel;
        this.captionView = secondButtonPanel;
        this.inputView = fourthButtonPanel;
        this.searchView = thirdButtonPanel;
        this.titleView = contentView;
    }
    
    public DialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatImageView searchIcon, TextView separator, LinearLayoutCompat searchView, TextView searchInput,
        TextView noText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputView = searchIcon;
        this.titleView = separator;
        this.searchView = searchView;
        this.valueView = searchInput;
        this.captionView = noText;
    }
}
