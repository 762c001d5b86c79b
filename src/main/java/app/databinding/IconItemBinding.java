/*
 * Colours and backgrounds a list row with an icon container, a trailing icon and several text
 * views from a theme object, repainting on each theme change. The constructor maps eight views,
 * passes five to its superclass, keeps two itself and queues a first pass with invalidateAll().
 * Theme changes set bit 0x1 under the lock. executeBindings() clears the bits and, when 0x1 or 0x2
 * was pending, resolves two colours and three drawables and applies them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class IconItemBinding extends DialogBaseBinding  {

    /**
     * The view with id icon carries no binding tag, so it is found by id and placed in slot 7, the
     * first argument to the superclass.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 7);
    }
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayoutCompat faviconContainer;
    public final AppCompatImageView moreIcon;

    public IconItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots, 0 to 7, cover every index used by the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private IconItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass receives slot 7 as an image view, slots 3, 2 and 4 as text views and slot
        // 5 as a LinearLayoutCompat; later code casts those superclass fields back to these types.
        super(bindingComponent, root, 1
            , (AppCompatImageView) bindings[7]
            , (TextView) bindings[3]
            , (LinearLayoutCompat) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            );
        ((TextView) this.captionView).setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.faviconContainer = (LinearLayoutCompat) bindings[1];
        this.faviconContainer.setTag(null);
        this.moreIcon = (AppCompatImageView) bindings[6];
        this.moreIcon.setTag(null);
        ((LinearLayoutCompat) this.searchView).setTag(null);
        ((TextView) this.valueView).setTag(null);
        ((TextView) this.titleView).setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    /**
     * Sets flag 0x2 so the first executeBindings() pass themes the row before any theme arrives.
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
        // Only field id 0 marks the theme dirty; any other id returns false and triggers no
        // rebind.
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
            // Variable id 1 is the theme; other ids return false and change nothing.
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
        // Local field 0 links the theme's change notifications to onFieldChange().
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
            // The flags are read and zeroed under the lock, so a change arriving mid-pass leaves
            // its bit set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable drawableFaEllipsisVertical = null;
        int colorMainFG = 0;
        android.graphics.drawable.Drawable drawableBgHistoryFavicon = null;
        app.theme.ThemeHelper theme = this.theme;
        int colorInfoFG = 0;
        android.graphics.drawable.Drawable drawableBgRipple = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With no theme, colours stay 0, which is transparent, and drawables stay null. The
            // caption and title are then drawn transparent, and the trailing icon is cleared.
            if(theme != null) {
                // read @drawable/fa_light_ellipsis_vertical
                drawableFaEllipsisVertical = theme.getDrawableRes(R.drawable.fa_light_ellipsis_vertical);
                // read @drawable/bg_history_favicon
                drawableBgHistoryFavicon = theme.getDrawableRes(R.drawable.bg_history_favicon);
                colorInfoFG = theme.resolveColorAttr(R.attr.colorInfoFG);
                // read @drawable/bg_ripple
                drawableBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ((TextView) this.captionView).setTextColor(colorInfoFG);
            ThemeHelper.setBackgroundDrawable(this.faviconContainer, drawableBgHistoryFavicon);
            this.moreIcon.setImageDrawable(drawableFaEllipsisVertical);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.searchView, drawableBgRipple);
            ((TextView) this.valueView).setTextColor(colorMainFG);
            ((TextView) this.titleView).setTextColor(colorInfoFG);
        }
    }
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
