/*
 * Abstract base that gives subclass bindings a public themeModel field for the helper they bind;
 * its constructors pass the binding component, root view and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class ThemedBaseBinding extends ViewDataBinding {
    public ThemeHelper themeModel;

    public ThemedBaseBinding(Object _bindingComponent, View root_, int localFieldCount_) {
        super(_bindingComponent, root_, localFieldCount_);
    }

    public ThemedBaseBinding(Object _bindingComponent, View root_, int localFieldCount_, View view_) {
        super(_bindingComponent, root_, localFieldCount_);
    }

}
