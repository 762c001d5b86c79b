/*
 * Themes two panels from a ThemeHelper held in themeModel, which is inherited from
 * ThemedBaseBinding. Both panels get the theme's dialog drawable. On API 21 and up, the left panel
 * is tinted with the main background color and the right panel with the dialog color. Setting the
 * theme or a whole-theme change marks bit 0, invalidateAll marks bit 1, and executeBindings
 * snapshots and clears the flags under the lock before applying values.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class DialogPanelsBinding extends ThemedBaseBinding {
    public final LinearLayoutCompat leftPanel;
    public final LinearLayoutCompat rightPanel;

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public DialogPanelsBinding(DataBindingComponent component, View root) {
        // All 3 slots come from layout tags: slot 0 is the root LinearLayoutCompat, and slots 1
        // and 2 are the left and right panels.
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, null));
    }

    private DialogPanelsBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 1);

        ((LinearLayoutCompat) bindings[0]).setTag(null);
        leftPanel = (LinearLayoutCompat) bindings[1];
        leftPanel.setTag(null);
        rightPanel = (LinearLayoutCompat) bindings[2];
        rightPanel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Runs after the field initializer, so it replaces the initial -1 with 2; the first
        // executeBindings then sees 2 & 3 = 2 and applies the theme.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;

        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ThemeHelper model = themeModel;

        Drawable dialogBackground = null;

        int dialogColor = 0;
        int mainBackground = 0;

        // Without a theme, the panels get a null drawable and tint color 0.
        if ((flags & 3) != 0 && model != null) {
            dialogBackground = model.getDrawableRes(R.drawable.bg_dialog);
            dialogColor = model.resolveColorAttr(R.attr.colorDialogBG);
            mainBackground = model.resolveColorAttr(R.attr.colorMainBG);
        }

        if ((flags & 3) != 0) {
            ThemeHelper.setBackgroundDrawable(leftPanel, dialogBackground);
            ThemeHelper.setBackgroundDrawable(rightPanel, dialogBackground);

            // Tint lists need API 21. Below that, the panels keep their drawables untinted.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                leftPanel.setBackgroundTintList(ColorStateList.valueOf(mainBackground));
                rightPanel.setBackgroundTintList(ColorStateList.valueOf(dialogColor));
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
        // Key 1 is the theme variable; other keys return false and change nothing.
        if (1 != key) {
            return false;
        }

        ThemeHelper newThemeModel = (ThemeHelper) value;

        // Observes the new theme as field 0, so that its whole-object changes reach onFieldChange.
        updateRegistration(0, newThemeModel);
        themeModel = newThemeModel;

        synchronized (this) {
            dirtyFlags |= 1;
        }

        notifyPropertyChanged(1);

        requestRebind();

        return true;
    }
}
