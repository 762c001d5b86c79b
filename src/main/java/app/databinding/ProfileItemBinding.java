/*
 * Binds a profile list row to a ThemeHelper, repainting its icons, text colors and backgrounds
 * whenever the theme is replaced or reports a change. setVariable and onFieldChange set a dirty
 * bit and request a rebind. executeBindings later takes and clears the flags under the object's
 * lock, resolves drawables and color attributes from the theme, and pushes them into the views.
 * The flags are the state shared between callers and the bind pass, and every method here that
 * touches them holds the lock.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class ProfileItemBinding extends ItemBaseBinding {
    /**
     * Only the views listed here are located by id; mapBindings fills the other slots itself. Any
     * slot number used here must stay below the 14 passed to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.profile_icon, 10);
        ids.put(R.id.inactive, 11);
        ids.put(R.id.active, 12);
        ids.put(R.id.profile_options, 13);
    }

    public final LinearLayoutCompat rootLayout;
    public final AppCompatImageView driveIcon;
    public final AppCompatImageView timerIcon;
    public final AppCompatImageView pulseIcon;
    public final TextView accentText;
    public final AppCompatImageView optionsIcon;
    // bit 0: theme changed, bit 1: initial full bind
    public long dirtyFlags = -1L;

    public ProfileItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private ProfileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast types select ItemBaseBinding's third constructor. Slot 12 (R.id.active) becomes
        // leftPanel, slot 1 rightPanel, slot 6 primaryText, slot 2 extraText, slot 13
        // (R.id.profile_options) extraPanel and slot 4 footerText. The 1 reserves one observed
        // field, which setVariable later registers as field 0.
        super(bindingComponent, root, 1
                , (LinearLayoutCompat) bindings[12]
                , (LinearLayoutCompat) bindings[11]
                , (AppCompatImageView) bindings[10]
                , (LinearLayoutCompat) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (LinearLayoutCompat) bindings[13]
                , (TextView) bindings[4]);

        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.driveIcon = (AppCompatImageView) bindings[3];
        this.driveIcon.setTag(null);
        this.timerIcon = (AppCompatImageView) bindings[5];
        this.timerIcon.setTag(null);
        this.pulseIcon = (AppCompatImageView) bindings[7];
        this.pulseIcon.setTag(null);
        this.accentText = (TextView) bindings[8];
        this.accentText.setTag(null);
        this.optionsIcon = (AppCompatImageView) bindings[9];
        this.optionsIcon.setTag(null);
        this.rightPanel.setTag(null);
        this.primaryText.setTag(null);
        ((TextView) this.extraText).setTag(null);
        ((TextView) this.footerText).setTag(null);

        // Storing the binding under R.id.dataBinding lets the data binding library find this
        // instance from the root view.
        root.setTag(R.id.dataBinding, this);
        // Schedules the first full bind so the views are filled even before setVariable runs. With
        // no theme yet, they receive null drawables and color 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending bit 0 is replaced by bit 1. Both bits pass the
            // 0x3 mask in executeBindings and produce the same full bind.
            dirtyFlags = 2L;
        }
        requestRebind();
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onUiColorChange((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onUiColorChange(ThemeHelper object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the only one accepted; any other id returns false and changes nothing.
        // updateRegistration moves local field 0 to the new theme, so that theme's later changes
        // arrive through onFieldChange.
        if (1 == variableId) {
            updateRegistration(0, (ThemeHelper) variable);
            this.theme = (ThemeHelper) variable;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        int themeResolveColorAttrColorTheme = 0;
        int themeResolveColorAttrColorDivide = 0;
        Drawable themeGetDrawableRes = null;
        int themeResolveColorAttrColorMainFG = 0;
        Drawable themeGetDrawableRes1 = null;
        Drawable themeGetDrawableRes2 = null;
        Drawable themeGetDrawableRes3 = null;
        int themeResolveColorAttrColorInfoFG = 0;
        Drawable themeGetDrawableRes4 = null;
        Drawable themeGetDrawableRes5 = null;

        synchronized (this) {
            // Flags are copied and zeroed in one locked step. A change that lands during binding
            // sets a fresh bit and requests another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;

        // Both bits trigger the same work. After setVariable the flags are 1, after invalidateAll
        // they are 2, and 1 & 3 or 2 & 3 is nonzero either way. A pass with no flags set binds
        // nothing.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null theme leaves every drawable null and every color 0, and the next block still
            // applies those values to the views.
            if (theme != null) {
                themeGetDrawableRes = theme.getDrawableRes(R.drawable.fa_solid_timer);
                themeGetDrawableRes2 = theme.getDrawableRes(R.drawable.fa_solid_disc_drive);
                themeGetDrawableRes3 = theme.getDrawableRes(R.drawable.bg_round);
                themeResolveColorAttrColorTheme = theme.resolveColorAttr(R.attr.colorTheme);
                themeGetDrawableRes1 = theme.getDrawableRes(R.drawable.fa_solid_wave_pulse);
                themeResolveColorAttrColorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                themeGetDrawableRes4 = theme.getDrawableRes(R.drawable.fa_light_ellipsis_vertical);
                themeResolveColorAttrColorInfoFG = theme.resolveColorAttr(R.attr.colorInfoFG);
                themeGetDrawableRes5 = theme.getDrawableRes(R.drawable.bg_profile_manager_item);
                themeResolveColorAttrColorDivide = theme.resolveColorAttr(R.attr.colorDivide);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable(this.rootLayout, themeGetDrawableRes5);
            this.driveIcon.setImageDrawable(themeGetDrawableRes2);
            this.timerIcon.setImageDrawable(themeGetDrawableRes);
            this.pulseIcon.setImageDrawable(themeGetDrawableRes1);
            this.accentText.setTextColor(themeResolveColorAttrColorTheme);
            this.optionsIcon.setImageDrawable(themeGetDrawableRes4);
            ThemeHelper.setBackgroundDrawable(this.rightPanel, themeGetDrawableRes3);
            this.primaryText.setTextColor(themeResolveColorAttrColorInfoFG);
            ((TextView) this.extraText).setTextColor(themeResolveColorAttrColorMainFG);
            ((TextView) this.footerText).setTextColor(themeResolveColorAttrColorInfoFG);
            // Image and background tint lists require API 21. On older builds these four tints are
            // skipped, while the drawables and text colors above are still set.
            if (getBuildSdkInt() >= 21) {
                this.driveIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorInfoFG));
                this.timerIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorInfoFG));
                this.pulseIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorTheme));
                this.rightPanel.setBackgroundTintList(ColorStateList.valueOf(themeResolveColorAttrColorDivide));
            }
        }
    }
}
