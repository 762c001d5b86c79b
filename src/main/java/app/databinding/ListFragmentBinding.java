/*
 * Themes a list screen from a ThemeHelper: the recycler gets a background tint in the main
 * background colour, and the empty-state text gets the main foreground colour. Construction maps
 * four views, passes three to the base binding and schedules the first rebind. setTheme, called
 * directly or through setVariable with id 1, registers the helper as observed field 0 and marks
 * the binding dirty. A later field-0 notification from the helper sets the same dirty bit, and
 * executeBindings consumes the flags under the binding's lock.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

public class ListFragmentBinding extends ListFragmentBindingBase {
    
    /**
     * Gives the view with id nico, which carries no binding tag, slot 3 of the four-slot array. It
     * is passed to the base as an image view and its tag is not cleared below.
     */
    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nico, 3);
    }
    
    // 0x1: theme changed, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    
    public ListFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null,
                sViewsWithIds));
    }
    
    private ListFragmentBinding(DataBindingComponent bindingComponent, View root,
                                           Object[] bindings) {
        // Slot 2 goes to the base as the recycler, slot 3 as the image view and slot 1 as the
        // text. Slot 0, the root, only has its tag cleared and is not kept.
        super(bindingComponent, root, 1,
              (RecyclerView) bindings[2], 
              (AppCompatImageView) bindings[3], 
              (TextView) bindings[1]);
        this.listRecycler.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.textEmpty.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int model_colorMainFG = 0;
        int model_colorMainBG = 0;

        ThemeHelper model = mTheme;

        // A null theme leaves both colours at 0, so the text becomes transparent and the tint is
        // built from a transparent colour.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    model_colorMainFG = model.resolveColorAttr(R.attr.colorMainFG);
                    model_colorMainBG = model.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // On API levels below 21 only the text colour is applied; the recycler keeps its
            // existing background tint.
            if(getBuildSdkInt() >= 21) {
                    this.listRecycler.setBackgroundTintList(ColorStateList.valueOf(model_colorMainBG));
            }
            this.textEmpty.setTextColor(model_colorMainFG);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTheme(ThemeHelper theme, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Variable 1 is routed through the public setTheme, so this path and direct calls share one
     * implementation. Any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setTheme((ThemeHelper) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTheme(ThemeHelper theme) {
        updateRegistration(0, theme);
        this.mTheme = theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }
}
