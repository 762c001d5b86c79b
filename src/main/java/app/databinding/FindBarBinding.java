package app.databinding;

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
 * Binds the theme to the find bar. Seven slots are read: 1, 5, 4, 6 and 2 go to the base, 3 is
 * qrcodeIcon and 0 the ConstraintLayout root.
 */
public class FindBarBinding extends DialogBaseBinding {

    /**
     * find_logo maps to slot 4, find_icon to 5 and find_next to 6.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    /**
     * All bits set at first, so the binding counts as dirty before invalidateAll() narrows the flags to 2.
     */
    public long dirtyFlags = -1L;
    public final AppCompatImageView qrcodeIcon;

    public FindBarBinding(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 7, null, VIEW_IDS));
    }

    // The views are mapped once and shared by the base class and this class.
    private FindBarBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 1,
                (LinearLayoutCompat) bindings[1],
                (AppCompatImageView) bindings[5],
                (LinearLayoutCompat) bindings[4],
                (LinearLayoutCompat) bindings[6],
                (TextView) bindings[2]);

        ((LinearLayoutCompat)this.valueView).setTag(null);
        ((TextView)this.titleView).setTag(null);
        ((ConstraintLayout)bindings[0]).setTag(null);

        qrcodeIcon = (AppCompatImageView) bindings[3];
        qrcodeIcon.setTag(null);

        root.setTag(R.id.dataBinding, this);
        // Runs last so qrcodeIcon is assigned before the full refresh is requested.
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized(this) {
            // The flags snapshot is taken and cleared under the lock, so bits set during executeBindings() are
            // kept for the next pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ThemeHelper theme = this.theme;
        int colorInfoFG = 0;
        Drawable findBarDrawable = null;
        Drawable iconDrawable = null;

        // With no theme, subtitleView gets a null background, the title colour 0 and qrcodeIcon a
        // null image.
        if ((flags & 3L) != 0L && theme != null) {
            colorInfoFG = theme.resolveColorAttr(R.attr.colorInfoFG);
            findBarDrawable = theme.getDrawableRes(R.drawable.bg_home_find);
            iconDrawable = theme.getDrawableRes(R.drawable.fa_light_qrcode);
        }

        if ((flags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.valueView, findBarDrawable);

            ((TextView) this.titleView).setTextColor(colorInfoFG);

            // qrcodeIcon is given the fa_light_qrcode drawable, with no tint applied.
            qrcodeIcon.setImageDrawable(iconDrawable);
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
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        if (localFieldId != 0) {
            return false;
        } else {
            // Field id 0 on the theme marks bit 1; any other field id returns false.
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
        // Only variable id 1 sets the theme and bit 1; other ids return false.
        if (1 == variableId) {
            ThemeHelper themeHelper = (ThemeHelper)variable;
            this.updateRegistration(0, themeHelper);
            this.theme = themeHelper;

            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(1);
            this.requestRebind();
            handled = true;
        }
        return handled;
    }

    static {
        VIEW_IDS.put(R.id.find_logo, 4);
        VIEW_IDS.put(R.id.find_icon, 5);
        VIEW_IDS.put(R.id.find_next, 6);
    }
}
