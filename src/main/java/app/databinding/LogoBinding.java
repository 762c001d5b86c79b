/*
 * Shows the themed logo drawable in one image view, reloading it from the ThemeHelper held in the
 * inherited themeModel field. setVariable with id 1 stores and observes the helper, and
 * onChangeThemeModel sets bit 0x1 on a field-0 notification. invalidateAll sets 0x2, and each path
 * leads to a scheduled executeBindings. That method clears the flags under the lock and then sets
 * the drawable.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

public class LogoBinding extends ThemedBaseBinding {
    
    /**
     * The spacer view with id space has no binding tag, so it is placed in slot 2 of the
     * three-slot array and passed to the base constructor.
     */
    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.space, 2);
    }
    
    // 0x1: theme model changed, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    public final AppCompatImageView logoView;
    
    public LogoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null,
                sViewsWithIds));
    }
    
    private LogoBinding(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // Slot 0 is the root layout, whose tag is only cleared; slot 1 is the logo image kept as
        // logoView.
        super(bindingComponent, root, 1, (View) bindings[2]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.logoView = (AppCompatImageView) bindings[1];
        this.logoView.setTag(null);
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
        ThemeHelper themeModel = this.themeModel;
        Drawable themeModelLogo = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With no helper the drawable stays null, so the logo image is cleared on this
                // pass.
                if (themeModel != null) {
                    themeModelLogo = themeModel.getDrawableRes(R.drawable.logo_neon);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.logoView.setImageDrawable(themeModelLogo);
        }
    }

    /**
     * Any id other than 1 is rejected with false. A null helper is accepted, unregisters the old
     * one and later clears the logo.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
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
     * Only field id 0 marks the binding dirty and returns true, which makes the runtime schedule a
     * rebind. Other field ids are ignored.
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
