/*
 * Themes a window list item from a ThemeHelper. It tints an inner layout, fills one image view's
 * background with the main background color, sets the window canvas drawable behind one panel, and
 * shows the xmark drawable in another image view. Replacing the theme or a change notice sets bit
 * 0, invalidateAll sets bit 1, and executeBindings clears both under lock before applying the
 * values.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class WindowItemBinding extends ItemBaseBinding {
    /**
     * Five views without binding tags map by id to slots 5 to 9.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.window_frame, 5);
        ids.put(R.id.favicon, 6);
        ids.put(R.id.title, 7);
        ids.put(R.id.window_terminate, 8);
        ids.put(R.id.screenshot_parent, 9);
    }

    public final LinearLayoutCompat innerLayout;
    // bit 0: theme changed, bit 1: initial full bind
    public long dirtyFlags = -1L;

    public WindowItemBinding(DataBindingComponent bindingComponent, View root) {
        // Collects the inflated tree into 10 slots for the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private WindowItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast types select ItemBaseBinding's second constructor. Slot 4 becomes extraPanel,
        // slot 3 leftPanel, slot 9 (R.id.screenshot_parent) extraText, slot 7 (R.id.title)
        // primaryText, slot 2 footerText and slot 8 (R.id.window_terminate) rightPanel, so
        // extraPanel and footerText must be cast to AppCompatImageView.
        super(bindingComponent, root, 1
                , (AppCompatImageView) bindings[6]
                , (AppCompatImageView) bindings[4]
                , (LinearLayoutCompat) bindings[3]
                , (ConstraintLayout) bindings[9]
                , (TextView) bindings[7]
                , (AppCompatImageView) bindings[2]
                , (LinearLayoutCompat) bindings[5]
                , (LinearLayoutCompat) bindings[8]);

        ((LinearLayoutCompat) bindings[0]).setTag(null);
        // Slot 1 is the only extra view kept in a field. The slot 0 layout is used only for the
        // tag reset above.
        this.innerLayout = (LinearLayoutCompat) bindings[1];
        this.innerLayout.setTag(null);
        ((AppCompatImageView) this.extraPanel).setTag(null);
        this.leftPanel.setTag(null);
        ((AppCompatImageView) this.footerText).setTag(null);

        // Tags the root with this binding so it can be retrieved from the view.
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
            // Moves the single observed field to the new theme, so the previous theme no longer
            // reports to this binding.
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
        Drawable themeGetDrawableRes1 = null;
        Drawable themeGetDrawableRes = null;
        int themeResolveColorAttrColorMainBG = 0;

        synchronized (this) {
            // Reading and zeroing together under the lock keeps a change that arrives mid-bind for
            // the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;

        if ((dirtyFlags & 0x3L) != 0) {
            if (theme != null) {
                themeGetDrawableRes1 = theme.getDrawableRes(R.drawable.bg_window_canvas);
                themeGetDrawableRes = theme.getDrawableRes(R.drawable.fa_light_xmark);
                themeResolveColorAttrColorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // The tint is set only on API 21 and later. On older builds innerLayout keeps whatever
            // background tint it already had.
            if (getBuildSdkInt() >= 21) {
                this.innerLayout.setBackgroundTintList(ColorStateList.valueOf(themeResolveColorAttrColorMainBG));
            }
            // A new ColorDrawable of the main background color is created on every pass. With no
            // theme, it holds color 0.
            ThemeHelper.setBackgroundDrawable((AppCompatImageView) this.extraPanel,
                    new ColorDrawable(themeResolveColorAttrColorMainBG));
            ThemeHelper.setBackgroundDrawable(this.leftPanel, themeGetDrawableRes1);
            ((AppCompatImageView) this.footerText).setImageDrawable(themeGetDrawableRes);
        }
    }
}
