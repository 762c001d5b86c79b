/*
 * Gives a picture frame a rounded background tinted with the theme's holder color. The frame, a
 * ConstraintLayout in slot 1, and the image view found by id in slot 2 go to the superclass.
 * executeBindings later reaches the frame through the rootView field. setVariable and
 * onChangeTheme set dirtyFlags bit 0x1 and invalidateAll sets 0x2; executeBindings reapplies the
 * drawable and tint when either bit is set.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class PictureBinding extends BaseBinding  {

    /**
     * Maps the picture id to slot 2 of a three-slot array, so the image view needs no binding tag.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.picture, 2);
    }

    public PictureBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }

    private PictureBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (ConstraintLayout) bindings[1]
            , (AppCompatImageView) bindings[2]
            );
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        ((ConstraintLayout) this.rootView).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The first pass runs with no theme, leaving a null background and tint color 0.
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object retVal, int fieldId) {
        switch (index) {
        case 0 :
            return onChangeTheme((ThemeHelper) retVal, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object retVal) {
        boolean variableSet = true;
        if (1 == variableId) {
            ThemeHelper theme = (ThemeHelper) retVal;
            // Swaps the observer onto the new helper so its later changes reach onChangeTheme.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        switch (fieldId) {
            // Field id 0, the whole-object change, is the only one that marks the theme dirty.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Take and clear the flags atomically, so a change during the pass triggers another
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;
        int colorHolder = 0;
        Drawable roundDrawable = null;
        // Without a theme the drawable stays null and the tint color stays 0.
        if ((dirtyFlags & 0x3L) != 0 && theme != null) {
            colorHolder = theme.resolveColorAttr(R.attr.colorHolder);
            roundDrawable = theme.getDrawableRes(R.drawable.bg_round);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // setBackgroundTintList exists only from API 21 on, so older devices show bg_round
            // untinted.
            ThemeHelper.setBackgroundDrawable((ConstraintLayout) this.rootView, roundDrawable);
            if (ViewDataBinding.SDK_INT >= 21) {
                ((ConstraintLayout) this.rootView).setBackgroundTintList(ColorStateList.valueOf(colorHolder));
            }
        }
    }

}
