/*
 * Binds a suggestion bar row to a ThemeHelper: an edge ripple background on the root, four action
 * icons, and two text colors. Replacing the theme through setVariable, or a change notice through
 * onFieldChange, sets bit 0 and requests a rebind. executeBindings snapshots and clears the flags
 * under lock, reads all values from the theme at once, then applies them.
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

public class SuggestionBarBinding extends ItemBaseBinding {
    /**
     * Six views without binding tags map by id to slots 7 to 12.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.suggestion_icon, 7);
        ids.put(R.id.suggestion_more, 8);
        ids.put(R.id.suggestion_send, 9);
        ids.put(R.id.suggestion_copy, 10);
        ids.put(R.id.suggestion_edit, 11);
        ids.put(R.id.suggestion_fill, 12);
    }

    public final LinearLayoutCompat rootLayout;
    public final AppCompatImageView shareIcon;
    public final AppCompatImageView copyIcon;
    public final AppCompatImageView penIcon;
    public final AppCompatImageView arrowIcon;
    // bit 0: theme changed, bit 1: initial full bind
    public long dirtyFlags = -1L;

    public SuggestionBarBinding(DataBindingComponent bindingComponent, View root) {
        // Scans the inflated view tree into 13 slots, which the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private SuggestionBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast types match ItemBaseBinding's first constructor. Slot 2 becomes primaryText,
        // slot 10 (R.id.suggestion_copy) leftPanel, slot 12 (R.id.suggestion_fill) rightPanel,
        // slot 1 extraText, slot 8 (R.id.suggestion_more) extraPanel and slot 9
        // (R.id.suggestion_send) footerText, so extraPanel and footerText are LinearLayoutCompat
        // here.
        super(bindingComponent, root, 1
                , (TextView) bindings[2]
                , (LinearLayoutCompat) bindings[10]
                , (LinearLayoutCompat) bindings[11]
                , (LinearLayoutCompat) bindings[12]
                , (TextView) bindings[1]
                , (AppCompatImageView) bindings[7]
                , (LinearLayoutCompat) bindings[8]
                , (LinearLayoutCompat) bindings[9]);

        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        // Slots 3 to 6 hold the four icons that executeBindings fills and tints.
        this.shareIcon = (AppCompatImageView) bindings[3];
        this.shareIcon.setTag(null);
        this.copyIcon = (AppCompatImageView) bindings[4];
        this.copyIcon.setTag(null);
        this.penIcon = (AppCompatImageView) bindings[5];
        this.penIcon.setTag(null);
        this.arrowIcon = (AppCompatImageView) bindings[6];
        this.arrowIcon.setTag(null);
        this.primaryText.setTag(null);
        ((TextView) this.extraText).setTag(null);

        // Registers this binding on the root view so it can be looked up from that view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 alone marks a full rebind, and executeBindings treats it exactly like a theme
            // change.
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
                return onThemeChange((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onThemeChange(ThemeHelper object, int fieldId) {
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
        if (1 == variableId) {
            // Rebinds local field 0 to the new theme and drops the listener on the previous one.
            // Only the current theme's changes then reach onThemeChange.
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
        Drawable themeGetDrawableRes4 = null;
        int themeResolveColorAttrColorTheme = 0;
        Drawable themeGetDrawableRes = null;
        Drawable themeGetDrawableRes1 = null;
        Drawable themeGetDrawableRes2 = null;
        Drawable themeGetDrawableRes3 = null;
        int themeResolveColorAttrColorMainFG = 0;

        synchronized (this) {
            // Snapshot and clear happen together under the lock. A setVariable that races with
            // this pass leaves bit 0 set for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;

        // With flags 1 or 2 the 0x3 mask is nonzero, so either cause recomputes every drawable and
        // color.
        if ((dirtyFlags & 0x3L) != 0) {
            if (theme != null) {
                themeGetDrawableRes4 = theme.getDrawableRes(R.drawable.bg_ripple_edge);
                themeResolveColorAttrColorTheme = theme.resolveColorAttr(R.attr.colorTheme);
                themeGetDrawableRes = theme.getDrawableRes(R.drawable.fa_light_pen);
                themeGetDrawableRes1 = theme.getDrawableRes(R.drawable.fa_light_arrow_up_left);
                themeResolveColorAttrColorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                themeGetDrawableRes2 = theme.getDrawableRes(R.drawable.fa_light_share_nodes);
                themeGetDrawableRes3 = theme.getDrawableRes(R.drawable.fa_light_copy);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable(this.rootLayout, themeGetDrawableRes4);
            this.shareIcon.setImageDrawable(themeGetDrawableRes2);
            this.copyIcon.setImageDrawable(themeGetDrawableRes3);
            this.penIcon.setImageDrawable(themeGetDrawableRes);
            this.arrowIcon.setImageDrawable(themeGetDrawableRes1);
            // primaryText takes the theme accent color and extraText the main foreground color.
            // With no theme, both become 0.
            this.primaryText.setTextColor(themeResolveColorAttrColorTheme);
            ((TextView) this.extraText).setTextColor(themeResolveColorAttrColorMainFG);
            // Tint lists exist only from API 21. On older builds all four icons show their
            // drawables without these tints.
            if (getBuildSdkInt() >= 21) {
                this.shareIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainFG));
                this.copyIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainFG));
                this.penIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainFG));
                this.arrowIcon.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainFG));
            }
        }
    }
}
