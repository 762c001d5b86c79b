/*
 * Applies a theme to a row holding a container, a CheckBox and two text views. setVariable and
 * onFieldChange only set bits in mDirtyFlags and request a rebind: 0x1 means the theme changed and
 * 0x2 means full invalidation. executeBindings later takes and clears those bits and sets the
 * colors, the background and the tint.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class CheckItemBinding extends ProfileRowBindingBase  {

    // views
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView0;

    public CheckItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // All four views, slots 0 to 3, are found by their binding tags, so no id map is passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private CheckItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, with the theme as field 0; slots 3, 1 and
        // 2 become label, toggle and hint.
        super(bindingComponent, root, 1
                , (android.widget.TextView) bindings[3]
                , (android.widget.CheckBox) bindings[1]
                , (android.widget.TextView) bindings[2]
                );
        ((android.widget.TextView) this.label).setTag(null);
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        ((android.widget.CheckBox) this.toggle).setTag(null);
        ((android.widget.TextView) this.hint).setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the all-ones starting value, so a fresh
                // binding's first pass sees only 0x2.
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
        // variable id 1 is the theme
        if (1 == variableId) {
            app.theme.ThemeHelper theme = (app.theme.ThemeHelper) variable;
            // Makes the theme observed field 0, so its notices come back through onFieldChange; a
            // null theme just drops the old listener.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            super.requestRebind();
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
                return onChangeTheme((app.theme.ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTheme(app.theme.ThemeHelper theme, int fieldId) {
        // Only field id 0, a change of the whole object, marks the theme dirty; other property ids
        // return false and cause no rebind.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock lets a change that arrives during this pass set
            // new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable androidTintBgRipple = null;
        app.theme.ThemeHelper theme = this.theme;
        int tintInfoFg = 0;
        int tintMainFg = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // Without a theme the colors stay 0, which is fully transparent, and the row
            // background stays null.
            if (theme != null) {
                androidTintBgRipple = theme.getDrawableRes(R.drawable.bg_ripple_edge);
                tintInfoFg = theme.resolveColorAttr(R.attr.colorInfoFG);
                tintMainFg = theme.resolveColorAttr(R.attr.colorMainFG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ((android.widget.TextView) this.label).setTextColor(tintInfoFg);
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView0, androidTintBgRipple);
            ((android.widget.TextView) this.hint).setTextColor(tintMainFg);
            // Button tint lists need API 21, so older devices keep the CheckBox's default tint.
            if(getBuildSdkInt() >= 21) {

                ((android.widget.CheckBox) this.toggle).setButtonTintList(android.content.res.ColorStateList.valueOf(tintMainFg));
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
