/*
 * Themes a layout made of a container with an icon and a label, a ripple-backed container holding
 * an alert icon, a summary text and a ProgressBar, plus a list and a load view. The theme arrives
 * through setVariable at key 1 and is observed as field 0. Either that or invalidateAll sets a bit
 * in dirtyFlags and requests a rebind. executeBindings then applies the theme's drawables and
 * colors, tinting both icons and the spinner only on API 21 and up.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class PicturesBinding extends ThemedBindingBase {
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // pictures_list and pictures_load fill slots 7 and 8 after tagged slots 0 to 6, which is
        // why 9 slots are requested.
        viewIds.put(R.id.pictures_list, 7);
        viewIds.put(R.id.pictures_load, 8);
    }

    public final LinearLayoutCompat picturesContainer;
    public final AppCompatImageView pictureIcon;
    public final TextView pictureLabel;

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public PicturesBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, null, viewIds));
    }

    private PicturesBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Goes through the ThemedBindingBase constructor ordered container, list, subtitle, icon,
        // spinner, summary. So pictures_list in slot 7 becomes list and pictures_load in slot 8
        // becomes subtitle.
        super(component, root, 1, (LinearLayoutCompat) bindings[1], (RecyclerView) bindings[7], (LinearLayoutCompat) bindings[8], (AppCompatImageView) bindings[5], (ProgressBar) bindings[4], (TextView) bindings[6]);

        picturesContainer = (LinearLayoutCompat) bindings[0];
        picturesContainer.setTag(null);
        pictureIcon = (AppCompatImageView) bindings[2];
        pictureIcon.setTag(null);
        pictureLabel = (TextView) bindings[3];
        pictureLabel.setTag(null);
        // Only the tagged views are cleared here; the id-mapped list and subtitle are not touched.
        container.setTag(null);
        ((AppCompatImageView) icon).setTag(null);
        ((ProgressBar) spinner).setTag(null);
        summary.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets flags to 2 so the first executeBindings applies the theme.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;

        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ThemeHelper model = theme;

        Drawable rippleBackground = null;
        Drawable alertIcon = null;
        Drawable backIcon = null;

        int mainForeground = 0;
        int infoForeground = 0;
        int iconForeground = 0;
        int mainBackground = 0;

        // A missing theme leaves null drawables and color 0, so the views end up transparent or
        // empty rather than keeping stale values.
        if ((flags & 3) != 0 && model != null) {
            rippleBackground = model.getDrawableRes(R.drawable.bg_ripple);
            mainForeground = model.resolveColorAttr(R.attr.colorMainFG);

            backIcon = model.getDrawableRes(R.drawable.fa_light_arrow_left);
            infoForeground = model.resolveColorAttr(R.attr.colorInfoFG);

            alertIcon = model.getDrawableRes(R.drawable.fa_regular_circle_exclamation);
            iconForeground = model.resolveColorAttr(R.attr.colorIconFG);

            mainBackground = model.resolveColorAttr(R.attr.colorMainBG);
        }

        if ((flags & 3) != 0) {
            ThemeHelper.setBackgroundDrawable(picturesContainer, new ColorDrawable(mainBackground));

            // The arrow drawable goes to pictureIcon and the alert drawable to the inherited icon.
            // The summary and the alert icon share the info foreground color.
            pictureIcon.setImageDrawable(backIcon);
            pictureLabel.setTextColor(mainForeground);

            ThemeHelper.setBackgroundDrawable(container, rippleBackground);

            ((AppCompatImageView) icon).setImageDrawable(alertIcon);
            summary.setTextColor(infoForeground);

            // On API 21 and up, pictureIcon is tinted with the icon color, while the alert icon
            // and the spinner take the info color; older versions skip all three tints.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                pictureIcon.setImageTintList(ColorStateList.valueOf(iconForeground));
                ((AppCompatImageView) icon).setImageTintList(ColorStateList.valueOf(infoForeground));
                ((ProgressBar) spinner).setIndeterminateTintList(ColorStateList.valueOf(infoForeground));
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
        // Returns true only for a whole-object change of the theme at field 0, and that return
        // lets ViewDataBinding schedule the rebind.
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

        // Observes the new theme as field 0, so later whole-object changes reach onFieldChange.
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
