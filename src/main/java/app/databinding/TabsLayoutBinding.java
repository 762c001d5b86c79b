/*
 * Themes a tab-switcher screen. It fills the ten FragmentBaseBinding slots, plus a canvas view and
 * four icons, from the inflated layout, then repaints backgrounds, icons and tints from a
 * ThemeHelper. setVariable and onFieldChange mark bit 0 and request a rebind, and invalidateAll
 * marks bit 1. executeBindings consumes both bits under lock, resolves six drawables and two color
 * attributes, and writes them into the views.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class TabsLayoutBinding extends FragmentBaseBinding {
    /**
     * Five views without binding tags map by id to slots 11 to 15, including the RecyclerView at
     * slot 14.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.canvas, 11);
        ids.put(R.id.tabs_view, 12);
        ids.put(R.id.tabs_area, 13);
        ids.put(R.id.tabs_list, 14);
        ids.put(R.id.toolbar_tabs, 15);
    }

    public final View canvasView;
    public final AppCompatImageView iconOne;
    public final AppCompatImageView iconTwo;
    public final AppCompatImageView iconThree;
    public final AppCompatImageView iconFour;
    // bit 0: theme changed, bit 1: initial full bind
    public long dirtyFlags = -1L;

    public TabsLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Gathers the inflated layout into 16 slots for the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    private TabsLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast types match FragmentBaseBinding's first constructor. Slot 11 (R.id.canvas)
        // becomes titleText, slot 9 the root field, slot 13 (R.id.tabs_area) footer, slots 2, 3, 5
        // and 7 sectionOne to sectionFour, slot 14 list, slot 12 header and slot 15 footerLabel.
        super(bindingComponent, root, 1
                , (FrameLayout) bindings[11]
                , (LinearLayoutCompat) bindings[9]
                , (ConstraintLayout) bindings[13]
                , (LinearLayoutCompat) bindings[2]
                , (LinearLayoutCompat) bindings[3]
                , (LinearLayoutCompat) bindings[5]
                , (LinearLayoutCompat) bindings[7]
                , (RecyclerView) bindings[14]
                , (LinearLayoutCompat) bindings[12]
                , (LinearLayoutCompat) bindings[15]);

        // this.root is the inherited field holding slot 9, not the root View parameter. The
        // layout's top view is slot 0, reset on the next line.
        this.root.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // canvasView is slot 1, a different view from titleText, which holds the view with id
        // R.id.canvas.
        this.canvasView = (View) bindings[1];
        this.canvasView.setTag(null);
        this.iconOne = (AppCompatImageView) bindings[10];
        this.iconOne.setTag(null);
        this.iconTwo = (AppCompatImageView) bindings[4];
        this.iconTwo.setTag(null);
        this.iconThree = (AppCompatImageView) bindings[6];
        this.iconThree.setTag(null);
        this.iconFour = (AppCompatImageView) bindings[8];
        this.iconFour.setTag(null);
        ((LinearLayoutCompat) this.sectionOne).setTag(null);
        ((LinearLayoutCompat) this.sectionTwo).setTag(null);
        ((LinearLayoutCompat) this.sectionThree).setTag(null);
        ((LinearLayoutCompat) this.sectionFour).setTag(null);

        // Here root is the constructor parameter, which shadows the field, so the binding is
        // attached to the root View passed in.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
            // Moves observation of local field 0 to the new theme, so later changes from it arrive
            // through onFieldChange.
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
        Drawable themeGetDrawableRes2 = null;
        Drawable themeGetDrawableRes = null;
        int themeResolveColorAttrColorIconFG = 0;
        Drawable themeGetDrawableRes1 = null;
        Drawable themeGetDrawableRes4 = null;
        int themeResolveColorAttrColorMainBG = 0;
        Drawable themeGetDrawableRes3 = null;
        Drawable themeGetDrawableRes5 = null;

        synchronized (this) {
            // Taken and cleared in one locked step, so anything set afterwards triggers its own
            // pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null theme keeps every drawable null and both colors 0, and the views below
            // receive those values.
            if (theme != null) {
                themeGetDrawableRes = theme.getDrawableRes(R.drawable.fa_light_compress);
                themeGetDrawableRes1 = theme.getDrawableRes(R.drawable.fa_regular_xmark);
                themeGetDrawableRes4 = theme.getDrawableRes(R.drawable.bg_ripple);
                themeGetDrawableRes2 = theme.getDrawableRes(R.drawable.bg_exit_fullscreen);
                themeGetDrawableRes5 = theme.getDrawableRes(R.drawable.fa_regular_chevron_down);
                themeGetDrawableRes3 = theme.getDrawableRes(R.drawable.fa_regular_plus);
                themeResolveColorAttrColorIconFG = theme.resolveColorAttr(R.attr.colorIconFG);
                themeResolveColorAttrColorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // root gets the exit-fullscreen background, which is tinted further down with the main
            // background color on API 21 and later.
            ThemeHelper.setBackgroundDrawable(this.root, themeGetDrawableRes2);
            // canvasView and sectionOne each get their own ColorDrawable of the main background
            // color. sectionTwo to sectionFour all receive the single ripple drawable resolved
            // above.
            ThemeHelper.setBackgroundDrawable(this.canvasView, new ColorDrawable(themeResolveColorAttrColorMainBG));
            this.iconOne.setImageDrawable(themeGetDrawableRes);
            // iconOne gets no tint list below; only iconTwo to iconFour receive the icon
            // foreground tint.
            this.iconTwo.setImageDrawable(themeGetDrawableRes1);
            this.iconThree.setImageDrawable(themeGetDrawableRes5);
            this.iconFour.setImageDrawable(themeGetDrawableRes3);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.sectionOne,
                    new ColorDrawable(themeResolveColorAttrColorMainBG));
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.sectionTwo, themeGetDrawableRes4);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.sectionThree, themeGetDrawableRes4);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.sectionFour, themeGetDrawableRes4);
            // setBackgroundTintList and setImageTintList need API 21, so older builds skip all
            // four tints.
            if (getBuildSdkInt() >= 21) {
                this.root.setBackgroundTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainBG));
                this.iconTwo.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorIconFG));
                this.iconThree.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorIconFG));
                this.iconFour.setImageTintList(ColorStateList.valueOf(themeResolveColorAttrColorIconFG));
            }
        }
    }
}
