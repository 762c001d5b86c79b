/*
 * Binds a theme to a layout of an image and a text view, of which only the text is styled:
 * executeBindings sets its color to colorMainFG from the theme. The theme arrives through
 * setVariable into the themeModel field inherited from ThemedBinding. Change notices from the
 * theme mark bit 0x1, so the next pass recolors the text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class ImageTextBinding extends ThemedBinding  {

    /**
     * R.id.image has an id but no binding tag, so it is mapped by id to slot 2.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 2);
    }

    public ImageTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ImageTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing the image first and the text second selects the ThemedBinding constructor that
        // takes imageView before textView.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (android.widget.TextView) bindings[1]
                );
        ((androidx.appcompat.widget.LinearLayoutCompat) bindings[0]).setTag(null);
        // Only views located through binding tags have their tags cleared; the image was located
        // by id.
        this.textView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets exactly the full-invalidation bit, replacing rather than adding to any bits
                // already pending.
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
            app.theme.ThemeHelper ThemeModel = (app.theme.ThemeHelper) variable;
            // Registers the theme as field 0 and replaces any previous registration; null just
            // unregisters.
            updateRegistration(0, ThemeModel);
            this.themeModel = ThemeModel;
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
                return onChangeThemeModel((app.theme.ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeThemeModel(app.theme.ThemeHelper ThemeModel, int fieldId) {
        // Field id 0 stands for a change of the whole object, the only notice that marks the theme
        // dirty.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.theme.ThemeHelper themeModel = this.themeModel;
        int tintMainFg = 0;

        // For example, after setVariable the flags are 0x1, and 0x1 & 0x3 is nonzero, so the color
        // is read again.
        if ((dirtyFlags & 0x3L) != 0) {
            // With no theme the color stays 0 and the text is drawn fully transparent.
            if (themeModel != null) {
                tintMainFg = themeModel.resolveColorAttr(R.attr.colorMainFG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.textView.setTextColor(tintMainFg);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): themeModel
        flag 1 (0x2L): null
    flag mapping end*/
}
