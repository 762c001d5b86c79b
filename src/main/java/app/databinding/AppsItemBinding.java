/*
 * Applies a ThemeHelper's colours and round background to an icon row. The constructor maps the
 * layout once, hands toggle, icon and label to ProfileRowBindingBase and asks for a full refresh.
 * setVariable and onFieldChange only set dirty bits; executeBindings later reads and clears those
 * bits and styles the views. Every read or write of dirtyFlags happens under synchronized(this).
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

/**
 * Binds the theme to an icon row. Slots 0 to 3 are read from bindings, and only icon, at slot 3,
 * is keyed by view id.
 */
public class AppsItemBinding extends ProfileRowBindingBase {

    /**
     * Maps a view id to its slot in the array mapBindings returns; only icon is registered, in the
     * static block below.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    /**
     * All bits set at first, so hasPendingBindings() is true until the first pass in executeBindings() clears them.
     */
    public long dirtyFlags = -1L;

    public AppsItemBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 4 is the number of slots mapBindings fills, 0 to 3.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, null, VIEW_IDS));
    }

    // The views are mapped once and shared by the base class and this class.
    private AppsItemBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // A localFieldCount of 1 covers the single observed field, the theme at local field 0.
        super(component, root, 1, (LinearLayoutCompat) bindings[1], (AppCompatImageView) bindings[3], (TextView) bindings[2]);

        ((LinearLayoutCompat)this.toggle).setTag(null);

        ((ConstraintLayout) bindings[0]).setTag(null);

        ((TextView)this.label).setTag(null);
        // Tagging the root lets this binding be found again from its root view.
        root.setTag(R.id.dataBinding, this);
        // Runs last so the base fields and their tags are settled before the full refresh is
        // requested.
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized(this) {
            // Read and cleared in one locked step, so a bit set during the update survives for the
            // next pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ThemeHelper theme = this.theme;
        int colorHolder = 0;
        int colorMainFG = 0;
        Drawable bgDrawable = null;

        // Either bit 1 or bit 2 triggers the update. With no theme, the toggle gets a null
        // background, the label colour 0 and, under the check below, a tint of colour 0.
        if ((flags & 3L) != 0L && theme != null) {
            colorHolder = theme.resolveColorAttr(R.attr.colorHolder);
            bgDrawable = theme.getDrawableRes(R.drawable.bg_round);
            colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
        }

        if ((flags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat)this.toggle, bgDrawable);
            ((TextView) this.label).setTextColor(colorMainFG);
            // Only when getBuildSdkInt() is at least 21 is the bg_round background tinted with
            // colorHolder.
            if (getBuildSdkInt() >= 21) {
                ((LinearLayoutCompat)this.toggle).setBackgroundTintList(ColorStateList.valueOf(colorHolder));
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 2 alone is enough, because executeBindings acts on any bit in mask 3.
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only local field 0, the theme registered in setVariable, is observed.
        if (localFieldId != 0) {
            return false;
        } else {
            // Field id 0 is the only change on the theme that marks the row dirty.
            if (fieldId == 0) {
                synchronized(this) {
                    changed = true;
                    this.dirtyFlags |= 1L;
                }
            }

            return changed;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean handled = false;
        if (1 == variableId) {
            ThemeHelper themeHelper = (ThemeHelper)variable;
            // Ties local field 0 to the new theme, so the theme's later changes come back through
            // onFieldChange.
            this.updateRegistration(0, themeHelper);
            this.theme = themeHelper;

            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(1);
            this.requestRebind();
            handled = true;
        }
        // Returning false for any other id tells the caller this binding has no such variable.
        return handled;
    }

    static {
        // Runs when the class loads, before any constructor passes VIEW_IDS to mapBindings.
        VIEW_IDS.put(R.id.icon, 3);
    }
}
