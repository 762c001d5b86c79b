/*
 * Paints a canvas layout's root background with the theme's main background color, and repaints it
 * when a theme helper is set or reports a change. setVariable and onChangeThemeModel set bit 0x1
 * of dirtyFlags, and invalidateAll sets 0x2. executeBindings takes and clears the flags under the
 * instance lock, and if either bit was set it resolves colorMainBG and applies it as a
 * ColorDrawable. The constructor calls invalidateAll after mapping views, so the first frame gets
 * a background even before any theme arrives.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class CanvasBinding extends ThemedBaseBinding  {

    /**
     * Maps the canvas view id to slot 1 of the bindings array, so mapBindings finds that view by
     * id even though it carries no binding tag.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    static {
        viewIds.put(R.id.canvas, 1);
    }

    public CanvasBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: index 0 is the tag-bound root layout and index 1 is the view found through
        // viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIds));
    }

    private CanvasBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (FrameLayout) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tag once the view is mapped, which frees the layout's tag for other
        // use.
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The field starts at -1, so the binding reports as pending even before the
            // constructor's invalidateAll narrows it to 0x2.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment drops a pending 0x1 bit, but that loses nothing because
            // executeBindings treats both bits alike.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object retVal, int fieldId) {
        switch (index) {
        case 0 :
            // Slot 0 is the registration that setVariable makes for the theme helper.
            return onChangeThemeModel((ThemeHelper) retVal, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object retVal) {
        boolean variableSet = true;
        // Only variable id 1, the theme, is accepted; any other id returns false so the caller
        // knows this layout has no such variable.
        if (1 == variableId) {
            ThemeHelper themeModel = (ThemeHelper) retVal;
            updateRegistration(0, themeModel);
            this.themeModel = themeModel;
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

    private boolean onChangeThemeModel(ThemeHelper object, int fieldId) {
        switch (fieldId) {
            // Only field id 0, the whole-object change, marks the theme dirty; a true return makes
            // the library schedule a rebind.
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
            // Copying and resetting the flags under the lock means a change that arrives while
            // views are updated sets fresh bits and triggers another pass, so it is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper themeModel = this.themeModel;
        int colorMainBGThemeModel = 0;
        // With no theme the color stays 0, so new ColorDrawable(0) is fully transparent.
        if ((dirtyFlags & 0x3L) != 0 && themeModel != null) {
                colorMainBGThemeModel = themeModel.resolveColorAttr(R.attr.colorMainBG);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new ColorDrawable(colorMainBGThemeModel));
        }
    }

}
