/*
 * Abstract base that holds a theme helper and a LinearLayoutCompat root layout, which subclasses
 * pass in after the library's base constructor runs.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class SimpleBaseBinding extends ViewDataBinding {
    public ThemeHelper themeModel;
    public final LinearLayoutCompat rootLayout;

    public SimpleBaseBinding(Object _bindingComponent, View root_, int localFieldCount_, LinearLayoutCompat rootLayout_) {
        super(_bindingComponent, root_, localFieldCount_);
        this.rootLayout = rootLayout_;
    }

}
