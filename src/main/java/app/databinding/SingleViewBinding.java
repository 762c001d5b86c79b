/*
 * Holds a theme for a one-view layout without binding anything from it: setVariable only stores
 * the theme, and executeBindings only clears mDirtyFlags.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class SingleViewBinding extends ThemedBaseBinding  {

    public SingleViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot, holding the tagged root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private SingleViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the observed field count is passed; this call hands the base class no views.
        super(bindingComponent, root, 1
                );
        ((android.view.View) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is the theme; this layout binds nothing from it
        if (1 == variableId) {
            // No registration and no dirty bit here, so a new theme neither schedules a rebind nor
            // feeds onFieldChange through this binding.
            this.themeModel = (app.theme.ThemeHelper) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeThemeModel((app.theme.ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeThemeModel(app.theme.ThemeHelper ThemeModel, int fieldId) {
        // Field id 0 sets bit 0x1, but executeBindings ignores the bits, so the only effect is a
        // flag cleared on the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, which makes hasPendingBindings false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): themeModel
        flag 1 (0x2L): null
    flag mapping end*/
}
