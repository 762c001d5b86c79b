/*
 * Themes a profile layout made of a container, an icon and a label, a status icon, and two
 * LinearLayoutCompat views from ProfileRowBindingBase, plus a RecyclerView. mapBindings fills
 * seven slots, with slot 6 taken by the profiles_list id. setVariable and onFieldChange mark bit 0
 * of dirtyFlags and invalidateAll sets bit 1. executeBindings then applies the arrow and plus
 * icons, ripple backgrounds and colors, tinting both icons with the icon color on API 21 and up.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ProfilesBinding extends ProfileRowBindingBase {
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // profiles_list takes slot 6, after tagged slots 0 to 5, so the array has 7 slots.
        viewIds.put(R.id.profiles_list, 6);
    }

    public final LinearLayoutCompat profilesContainer;
    public final AppCompatImageView profileIcon;
    public final TextView profileLabel;
    public final AppCompatImageView profileStatusIcon;

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public ProfilesBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 7, null, viewIds));
    }

    private ProfilesBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Uses the second base constructor, whose order is toggle, hint, label: slot 1 becomes
        // toggle, the RecyclerView in slot 6 becomes hint and slot 4 becomes label.
        super(component, root, 1, (LinearLayoutCompat) bindings[1], (RecyclerView) bindings[6], (LinearLayoutCompat) bindings[4]);

        profilesContainer = (LinearLayoutCompat) bindings[0];
        profilesContainer.setTag(null);
        profileIcon = (AppCompatImageView) bindings[2];
        profileIcon.setTag(null);
        profileLabel = (TextView) bindings[3];
        profileLabel.setTag(null);
        profileStatusIcon = (AppCompatImageView) bindings[5];
        profileStatusIcon.setTag(null);
        ((LinearLayoutCompat) toggle).setTag(null);
        ((LinearLayoutCompat) label).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets flags to 2 so the first pass binds the theme.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;

        // Snapshot and clear happen together under the lock, so a theme change during binding sets
        // a new bit for the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ThemeHelper model = theme;

        Drawable addIcon = null;
        Drawable backIcon = null;
        Drawable rippleBackground = null;

        int mainForeground = 0;
        int iconForeground = 0;
        int mainBackground = 0;

        // With flags 2 from invalidateAll, 2 & 3 is non-zero, so the theme, if set, supplies three
        // drawables and three colors; without a theme the drawables stay null and the colors stay
        // 0.
        if ((flags & 3) != 0 && model != null) {
            addIcon = model.getDrawableRes(R.drawable.fa_light_circle_plus);
            backIcon = model.getDrawableRes(R.drawable.fa_light_arrow_left);
            iconForeground = model.resolveColorAttr(R.attr.colorIconFG);

            rippleBackground = model.getDrawableRes(R.drawable.bg_ripple);
            mainForeground = model.resolveColorAttr(R.attr.colorMainFG);
            mainBackground = model.resolveColorAttr(R.attr.colorMainBG);
        }

        if ((flags & 3) != 0) {
            ThemeHelper.setBackgroundDrawable(profilesContainer, new ColorDrawable(mainBackground));

            // The arrow drawable goes to profileIcon and the plus drawable to profileStatusIcon.
            profileIcon.setImageDrawable(backIcon);
            profileLabel.setTextColor(mainForeground);

            profileStatusIcon.setImageDrawable(addIcon);

            // toggle and label are cast back from Object, and both get the same ripple drawable.
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) toggle, rippleBackground);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) label, rippleBackground);

            // Both icons share the icon color; below API 21 they keep their drawables untinted.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                profileIcon.setImageTintList(ColorStateList.valueOf(iconForeground));
                profileStatusIcon.setImageTintList(ColorStateList.valueOf(iconForeground));
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int fieldId, Object changed, int changeId) {
        // Only a whole-object change (changeId 0) of the theme at field 0 sets bit 0 and returns
        // true, which lets ViewDataBinding schedule a rebind.
        if (fieldId != 0) {
            return false;
        }

        if (changeId != 0) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 1;
        }

        return true;
    }

    @Override
    public boolean setVariable(int key, Object value) {
        if (1 != key) {
            return false;
        }

        ThemeHelper newTheme = (ThemeHelper) value;

        // Moves observation at field 0 from any previous theme to the new one, so its later
        // changes reach onFieldChange.
        updateRegistration(0, newTheme);
        theme = newTheme;

        synchronized (this) {
            dirtyFlags |= 1;
        }

        notifyPropertyChanged(1);

        requestRebind();

        return true;
    }
}
