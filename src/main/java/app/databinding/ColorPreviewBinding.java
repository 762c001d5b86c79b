/*
 * Binds one preview view's background to a drawable supplied by the current ThemeHelper. Setting
 * the theme model registers it for change callbacks and sets dirty bit 0, and a field change on
 * the model sets the same bit; either way a rebind follows. On that rebind, executeBindings takes
 * and clears the dirty flags under the lock and reapplies the background if bit 0 or 1 is set. The
 * constructor maps the layout's views, clears their tags and calls invalidateAll so that the first
 * pass applies everything.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class ColorPreviewBinding extends SimpleBaseBinding {

    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // There are three binding slots, indexes 0 to 2. The view with id color is found by that
        // id and placed in slot 2, which the constructor hands to the superclass.
        VIEWS_WITH_IDS.put(R.id.color, 2);
    }


    public final View colorPreview;
    // Bit 0: theme model changed, bit 1: everything invalidated.
    public long mDirtyFlags = -1L;

    public ColorPreviewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private ColorPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (LinearLayoutCompat) bindings[2]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.colorPreview = (View) bindings[1];
        this.colorPreview.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ThemeHelper theme = this.themeModel;
        Drawable bgColorPreviewRes = null;
        // Mask 3 covers both bits, so the set-model flag 1 and the invalidate-all flag 2 each
        // trigger a pass. With no theme the drawable stays null, and null is what reaches the
        // background setter.
        if ((dirtyFlags & 3L) != 0L && theme != null) {
            bgColorPreviewRes = theme.getDrawableRes(R.drawable.bg_color_preview);
        }
        if ((dirtyFlags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable(this.colorPreview, bgColorPreviewRes);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return themeModelOnFieldChange((ThemeHelper) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only field id 0 sets bit 0 and returns true; any other id on the model is ignored.
     */
    private boolean themeModelOnFieldChange(ThemeHelper themeModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variableValue) {
        boolean dataSet = true;
        if (1 == variableId) {
            setThemeModel((ThemeHelper) variableValue);
        } else {
            dataSet = false;
        }

        return dataSet;
    }

    public void setThemeModel(ThemeHelper Model) {
        // Registers the new model at local field 0 before storing it, so its change callbacks
        // reach onFieldChange case 0; requestRebind then schedules executeBindings.
        updateRegistration(0, Model);
        this.themeModel = Model;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);

        requestRebind();
    }

}
