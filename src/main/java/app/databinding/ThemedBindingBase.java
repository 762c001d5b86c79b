/*
 * Holds a theme and six views used by IconLoadBinding and PicturesBinding, and its three
 * constructors accept those views in different orders and types. summary and container are typed
 * fields, while subtitle, icon, list and spinner are Object. Each subclass therefore casts them to
 * the type its constructor received, such as RecyclerView for spinner in IconLoadBinding and
 * ProgressBar in PicturesBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

public abstract class ThemedBindingBase extends ViewDataBinding {
    public ThemeHelper theme;
    public final TextView summary;
    public final Object subtitle;
    public final Object icon;
    public final LinearLayoutCompat container;
    public final Object list;
    public final Object spinner;

    public ThemedBindingBase(Object component, View root, int binding, TextView summary, TextView subtitle, TextView icon, LinearLayoutCompat container, LinearLayoutCompat list, CheckBox spinner) {
        super(component, root, binding);
        this.summary = summary;
        this.subtitle = subtitle;
        this.icon = icon;
        this.container = container;
        this.list = list;
        this.spinner = spinner;
    }

    /**
     * The order IconLoadBinding uses: icon, summary, list, container, subtitle, spinner.
     */
    public ThemedBindingBase(Object component, View root, int binding, AppCompatImageView icon, TextView summary, RecyclerView list, LinearLayoutCompat container, TextView subtitle, RecyclerView spinner) {
        super(component, root, binding);
        this.icon = icon;
        this.summary = summary;
        this.list = list;
        this.container = container;
        this.subtitle = subtitle;
        this.spinner = spinner;
    }

    /**
     * The order PicturesBinding uses, where subtitle receives a LinearLayoutCompat rather than a
     * TextView.
     */
    public ThemedBindingBase(Object component, View root, int binding, LinearLayoutCompat container, RecyclerView list, LinearLayoutCompat subtitle, AppCompatImageView icon, ProgressBar spinner, TextView summary) {
        super(component, root, binding);
        this.container = container;
        this.list = list;
        this.subtitle = subtitle;
        this.icon = icon;
        this.spinner = spinner;
        this.summary = summary;
    }
}
