/*
 * Holds the theme reference that AppsBinding reads and writes. Both constructors pass only the
 * component, root and count on to ViewDataBinding; they differ just in the order of their two view
 * parameters.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

public abstract class AppsBindingBase extends ViewDataBinding {
    public ThemeHelper theme;

    public AppsBindingBase(Object component, View root, int binding, LinearLayoutCompat block, RecyclerView list) {
        super(component, root, binding);
    }

    public AppsBindingBase(Object component, View root, int binding, RecyclerView list, LinearLayoutCompat block) {
        super(component, root, binding);
    }
}
