/*
 * Colours and backgrounds a layout holding a checkbox, two panels and several text views from a
 * theme object, and repaints them whenever that theme is set or reports a change. The constructor
 * maps the inflated views into an array, passes seven of them to the shared row base class, keeps
 * the two panels itself and ends with invalidateAll(), which queues a first pass. setTheme() and
 * onChangeTheme() OR bits into mDirtyFlags under the object lock. executeBindings() takes and
 * clears those bits, resolves colours and drawables from the theme, and applies them to the views.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class AgreeDialogBinding extends RowBindingBase  {

    /**
     * Gives views found by id rather than by binding tag a slot in the bindings array; the view
     * with id agree lands in slot 10, which the constructor casts to LinearLayoutCompat.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.agree, 10);
    }
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayoutCompat bottomPanel;
    public final LinearLayoutCompat topPanel;

    public AgreeDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eleven slots, indices 0 to 10, cover every index the private constructor reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private AgreeDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // These argument types select the base constructor that takes a CheckBox. Slot 7 becomes
        // containerLayout, slot 3 leadingView and slot 6 indicatorView, which is why those fields
        // are cast back below.
        super(bindingComponent, root, 1
            , (LinearLayoutCompat) bindings[10]
            , (TextView) bindings[5]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (CheckBox) bindings[6]
            );
        ((TextView) this.containerLayout).setTag(null);
        ((CheckBox) this.indicatorView).setTag(null);
        ((TextView) this.leadingView).setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        this.tertiaryText.setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.bottomPanel = (LinearLayoutCompat) bindings[2];
        this.bottomPanel.setTag(null);
        this.topPanel = (LinearLayoutCompat) bindings[1];
        this.topPanel.setTag(null);
        ((ScrollView) bindings[4]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    /**
     * Sets flag 0x2 so the first executeBindings() pass themes the dialog before any theme arrives.
     */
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        // Only field id 0 marks the theme dirty; a notification for any other id returns false and
        // queues no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Variable id 1 is the theme; any other id changes nothing and returns false, so the
            // caller learns the variable is not part of this layout.
            if (1 == variableId) {
                setTheme((ThemeHelper) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x1 is set under the lock so a concurrent executeBindings() either consumes it or leaves it pending.
     */
    private void setTheme(ThemeHelper Theme) {
        // Registering the theme under local field 0 routes its later change notifications to
        // onFieldChange().
        updateRegistration(0, Theme);
        this.theme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under one lock, so a bit set while this pass runs
            // survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorMainFG = 0;
        app.theme.ThemeHelper theme = this.theme;
        android.graphics.drawable.Drawable drawableBgRipple = null;
        int colorDialogBG = 0;
        int colorTheme = 0;
        android.graphics.drawable.Drawable drawableBgDialog = null;
        int colorMainBG = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null theme every colour stays 0, which is fully transparent, and every
            // drawable stays null. For example, the primary text is then drawn in colour
            // 0x00000000.
            if(theme != null) {
                colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                // read @drawable/bg_ripple
                drawableBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                // the result is not used
                theme.getDrawableRes(R.drawable.bg_scroll);
                colorDialogBG = theme.resolveColorAttr(R.attr.colorDialogBG);
                colorTheme = theme.resolveColorAttr(R.attr.colorTheme);
                // read @drawable/bg_dialog
                drawableBgDialog = theme.getDrawableRes(R.drawable.bg_dialog);
                colorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable(this.bottomPanel, drawableBgDialog);

            // Background and checkbox button tint lists need API 21; below it the panels keep
            // bg_dialog untinted and no checkbox tint is set.
            if (getBuildSdkInt() >= 21) {
                this.bottomPanel.setBackgroundTintList(ColorStateList.valueOf(colorDialogBG));
                ((CheckBox) this.indicatorView).setButtonTintList(ColorStateList.valueOf(colorMainFG));
                this.topPanel.setBackgroundTintList(ColorStateList.valueOf(colorMainBG));
            }
            ThemeHelper.setBackgroundDrawable(this.topPanel, drawableBgDialog);
            ((TextView) this.containerLayout).setTextColor(colorMainFG);
            ((TextView) this.leadingView).setTextColor(colorMainFG);
            this.primaryText.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.secondaryText, drawableBgRipple);
            this.secondaryText.setTextColor(colorTheme);
            ThemeHelper.setBackgroundDrawable(this.tertiaryText, drawableBgRipple);
            this.tertiaryText.setTextColor(colorMainFG);
        }
    }
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
