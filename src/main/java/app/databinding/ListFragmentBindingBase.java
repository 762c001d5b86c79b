/*
 * Base for list bindings: it holds the recycler and empty-state label given to its constructor. It
 * declares setTheme, which subclasses implement to apply a ThemeHelper.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

/**
 * Base for list layouts. It keeps the recycler and the empty-state label, and holds the theme in
 * mTheme.
 */
public abstract class ListFragmentBindingBase extends ViewDataBinding {
    
    public final RecyclerView listRecycler;
    
    public final TextView textEmpty;
    
    /**
     * Left null by this constructor; nothing in this class assigns it.
     */
    public ThemeHelper mTheme;
    
    public ListFragmentBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recyclerList, AppCompatImageView imageEmpty, TextView textEmpty1) {
        // The local field count goes to ViewDataBinding, which sizes its observable slots by it.
        super(_bindingComponent, _root, _localFieldCount);
        this.listRecycler = recyclerList;
        this.textEmpty = textEmpty1;
    }
    
    /**
     * ListFragmentBinding routes setVariable for id 1 through this method.
     */
    public abstract void setTheme(ThemeHelper theme);
}
