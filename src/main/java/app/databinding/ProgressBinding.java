/*
 * Tints the indeterminate animation of one progress bar with the colorTheme attribute resolved
 * from the inherited ThemeHelper. The layout has no id-only views, so mapBindings gets a null id
 * map and fills two tagged slots: the root at 0 and the bar at 1. Setting variable 1, a field-0
 * change from the helper, or invalidateAll sets a dirty bit and schedules executeBindings. That
 * method clears the flags under the lock before applying the tint.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

public class ProgressBinding extends ThemedBaseBinding {
    
    // 0x1: theme model changed, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    public final ProgressBar progressBar;
    
    public ProgressBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null,
                null));
    }
    
    private ProgressBinding(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
        // This base constructor takes no extra views, only the count of one observed local field
        // for the helper.
        super(bindingComponent, root, 1);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int model_colorTheme = 0;

        ThemeHelper model = themeModel;

        // If themeModel is null the colour stays 0, so the tint is built from a fully transparent
        // colour.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    model_colorTheme = model.resolveColorAttr(R.attr.colorTheme);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // On API levels below 21 no tint is applied, yet the flags were already cleared, so
            // the pass still counts as done.
            if(getBuildSdkInt() >= 21) {
                    this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(model_colorTheme));
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            // The cast runs before registration, so a value that is not a ThemeHelper throws
            // before any state changes. Null passes the cast.
            ThemeHelper themeModel = (ThemeHelper) variable;
            updateRegistration(0, themeModel);
            this.themeModel = themeModel;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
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
                return onChangeThemeModel((ThemeHelper) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 is the only case that sets bit 0x1 and asks for a rebind; every other id returns
     * false.
     */
    private boolean onChangeThemeModel(ThemeHelper themeModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
