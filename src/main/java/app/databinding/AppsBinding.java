/*
 * Ties a layout holding a block and a list to a ThemeHelper, tracking pending work in dirtyFlags
 * under the object lock. The constructor maps the inflated views, tags the root with this binding
 * and calls invalidateAll. setVariable only stores the theme: it neither registers for change
 * notices nor requests a rebind. executeBindings only clears the flags, so no view is changed
 * here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class AppsBinding extends AppsBindingBase {
    /**
     * Maps view ids to slots in the array that mapBindings returns: apps_block fills slot 1 and
     * apps_list slot 2, while slot 0 holds the root ConstraintLayout.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.apps_block, 1);
        viewIds.put(R.id.apps_list, 2);
    }

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public AppsBinding(DataBindingComponent component, View root) {
        // Asks for 3 slots, which is the highest index in viewIds plus one.
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, viewIds));
    }

    private AppsBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 1, (LinearLayoutCompat) bindings[1], (RecyclerView) bindings[2]);

        ((ConstraintLayout) bindings[0]).setTag(null);
        // Stores this binding on the root under R.id.dataBinding, so it can be looked up from the
        // view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int fieldId, Object changed, int changeId) {
        if (fieldId != 0) {
            return false;
        }

        if (changeId != 0) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 1;
        }

        return true;
    }

    @Override
    public boolean setVariable(int key, Object value) {
        // Only key 1 names the theme variable; any other key returns false and leaves theme
        // unchanged.
        if (1 != key) {
            return false;
        }

        ThemeHelper newTheme = (ThemeHelper) value;

        theme = newTheme;

        return true;
    }
}
