/*
 * Binds a list layout whose main view is a RecyclerView passed to the superclass; no view here
 * takes theme resources. setVariable accepts the theme variable id without storing or observing
 * it. executeBindings only clears dirtyFlags, so a pass scheduled by invalidateAll just marks the
 * binding as no longer pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ListBinding extends RecyclerBaseBinding  {

    /**
     * Maps the list id to slot 1, the RecyclerView; slot 0 is the tag-bound root layout.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.list, 1);
    }

    public ListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIds));
    }

    private ListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (RecyclerView) bindings[1]);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets bit 0x2, so hasPendingBindings reports true until the first executeBindings resets
        // it.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object retVal, int fieldId) {
        switch (index) {
        case 0 :
            return onChangeTheme((ThemeHelper) retVal, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object retVal) {
        boolean variableSet = true;
        // Returns true for id 1, so callers treat the variable as known; a value that is not a
        // ThemeHelper still throws ClassCastException at the cast.
        if (1 == variableId) {
            // the theme is only type-checked, this layout does not store it
            ThemeHelper theme = (ThemeHelper) retVal;
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onChangeTheme(ThemeHelper TheTheme, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Zeroing under the same lock as the other methods makes hasPendingBindings report
            // false after one pass.
            this.dirtyFlags = 0;
        }
    }

}
