/*
 * Applies a ThemeHelper's colours and drawables to a settings screen, redoing it whenever the
 * theme is set or reports a change. The constructor maps nine views once, passes five to
 * DialogBaseBinding, keeps four, clears their tags and calls invalidateAll(). setVariable() and
 * onFieldChange() set dirty bit 1 and invalidateAll() sets bit 2. executeBindings() takes and
 * clears the flags under the lock, then restyles every view when either bit is set. Each method
 * that touches the flags locks on this.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

public class ProfileSettingsBinding extends DialogBaseBinding {

    /**
     * The static block fills this with three id-to-slot entries (tool_bar 6, profile_icon 7,
     * settings_list 8) that mapBindings uses to place those views.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work from the start. invalidateAll() then narrows it
     * to 2.
     */
    public long dirtyFlags = -1L;
    public final AppCompatImageView avatarIcon;
    public final TextView titleText;
    public final View divider;
    public final LinearLayoutCompat rootLayout;

    public ProfileSettingsBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 9 sizes the bindings array, so slots 0 to 8 are the valid indexes used below.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, null, VIEW_IDS));
    }

    // The views are mapped once and shared by the base class and this class.
    private ProfileSettingsBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // localFieldCount 1 matches the single observed object, the theme registered at local
        // field 0 in setVariable().
        super(component, root, 1, (LinearLayoutCompat) bindings[4], (AppCompatImageView) bindings[7], (RecyclerView) bindings[8], (LinearLayoutCompat) bindings[1], (LinearLayoutCompat) bindings[6]);

        // Slots 0, 2, 3 and 5 are kept by this class rather than the base.
        rootLayout = (LinearLayoutCompat) bindings[0];
        rootLayout.setTag(null);

        avatarIcon = (AppCompatImageView) bindings[2];
        avatarIcon.setTag(null);

        titleText = (TextView) bindings[3];
        titleText.setTag(null);

        divider = (View) bindings[5];
        divider.setTag(null);

        ((LinearLayoutCompat)this.titleView).setTag(null);
        ((LinearLayoutCompat)this.inputView).setTag(null);

        root.setTag(R.id.dataBinding, this);
        // Runs after every field is assigned, since the rebind it requests reads them.
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized(this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ThemeHelper theme = this.theme;
        int colorHolder = 0;
        int colorIconFG = 0;
        int colorMainFG = 0;
        int colorMainBG = 0;
        Drawable iconDrawable = null;
        Drawable rippleDrawable = null;

        // Example: with theme null every colour stays 0 and both drawables null, so rootLayout and
        // divider get a ColorDrawable of colour 0 and avatarIcon's image is cleared.
        if ((flags & 3L) != 0L && theme != null) {
            colorHolder = theme.resolveColorAttr(R.attr.colorHolder);
            iconDrawable = theme.getDrawableRes(R.drawable.fa_light_arrow_left);
            colorIconFG = theme.resolveColorAttr(R.attr.colorIconFG);
            rippleDrawable = theme.getDrawableRes(R.drawable.bg_ripple);
            colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
            colorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
        }

        // Bit 1 comes from setVariable() or onFieldChange(), bit 2 from invalidateAll(); flags 2
        // gives 2 & 3 = 2, so everything is restyled.
        if ((flags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable(rootLayout, new ColorDrawable(colorMainBG));
            avatarIcon.setImageDrawable(iconDrawable);
            titleText.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(divider, new ColorDrawable(colorHolder));
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat)this.titleView, rippleDrawable);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat)this.inputView, rippleDrawable);

            // The icon tint is applied only when getBuildSdkInt() is at least 21.
            if (getBuildSdkInt() >= 21) {
                avatarIcon.setImageTintList(ColorStateList.valueOf(colorIconFG));
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Also true before the first pass, since the initial -1 is nonzero.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so a pending bit 1 is dropped; bit 2 alone still passes the
            // mask in executeBindings().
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
            // Other field ids return false and leave the flags unchanged.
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
        // Any id other than 1 returns false; a variable that is not a ThemeHelper throws
        // ClassCastException at the cast.
        if (1 == variableId) {
            ThemeHelper themeHelper = (ThemeHelper)variable;
            // Moves local field 0's observation to the new theme, so its later changes reach
            // onFieldChange().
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
        VIEW_IDS.put(R.id.tool_bar, 6);
        VIEW_IDS.put(R.id.profile_icon, 7);
        VIEW_IDS.put(R.id.settings_list, 8);
    }
}
