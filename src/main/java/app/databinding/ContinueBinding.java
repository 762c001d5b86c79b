/*
 * Applies a ThemeHelper's colors and drawables to a message layout: a root ConstraintLayout, a
 * cloud icon, two text views, a button and two containers. The button, containers and messageText
 * are fields inherited from BaseDialogBinding. setVariable registers the theme as observed field
 * 0, sets bit 0 of dirtyFlags and requests a rebind. onFieldChange sets the same bit when the
 * theme reports a whole change. executeBindings then takes and clears the flags under the lock
 * and, if either bit was set, pushes the resolved values onto all seven views.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ContinueBinding extends BaseDialogBinding {
    public final ConstraintLayout rootLayout;
    public final AppCompatImageView cloudIcon;
    public final TextView messageLabel;

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public ContinueBinding(DataBindingComponent component, View root) {
        // No id map is passed, so all 7 slots are filled from binding tags in the layout, with the
        // root in slot 0.
        this(component, root, ViewDataBinding.mapBindings(component, root, 7, null, null));
    }

    private ContinueBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 1, (Button) bindings[6], (ConstraintLayout) bindings[3], (LinearLayoutCompat) bindings[1], (TextView) bindings[2]);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        cloudIcon = (AppCompatImageView) bindings[4];
        cloudIcon.setTag(null);
        messageLabel = (TextView) bindings[5];
        messageLabel.setTag(null);
        ((Button) leftView).setTag(null);
        ((ConstraintLayout) middleView).setTag(null);
        ((LinearLayoutCompat) rightView).setTag(null);
        messageText.setTag(null);
        // Stores this binding on the root under R.id.dataBinding, so it can be looked up from the
        // view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;

        synchronized (this) {
            // Copies and clears the flags in one locked step. A change that arrives while the
            // views are being updated then sets fresh bits and triggers a later pass instead of
            // being lost.
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ThemeHelper model = theme;

        Drawable cloudSlashIcon = null;
        Drawable continueBackground = null;

        int mainForeground = 0;
        int mainBackground = 0;

        // Mask 3 covers both bits. After invalidateAll, flags is 2 and 2 & 3 = 2, so values are
        // resolved. A null theme leaves null drawables and color 0.
        if ((flags & 3) != 0 && model != null) {
            cloudSlashIcon = model.getDrawableRes(R.drawable.fa_thin_cloud_slash);
            mainForeground = model.resolveColorAttr(R.attr.colorMainFG);

            continueBackground = model.getDrawableRes(R.drawable.bg_continue_without_proxy);
            mainBackground = model.resolveColorAttr(R.attr.colorMainBG);
        }

        if ((flags & 3) != 0) {
            // Color 0 from a missing theme gives a fully transparent ColorDrawable.
            ThemeHelper.setBackgroundDrawable(rootLayout, new ColorDrawable(mainBackground));

            cloudIcon.setImageDrawable(cloudSlashIcon);
            messageLabel.setTextColor(mainForeground);

            ThemeHelper.setBackgroundDrawable((Button) leftView, continueBackground);

            ((Button) leftView).setTextColor(mainForeground);

            ThemeHelper.setBackgroundDrawable((ConstraintLayout) middleView, new ColorDrawable(mainBackground));
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) rightView, new ColorDrawable(mainBackground));

            messageText.setTextColor(mainForeground);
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
        // Only field 0, the theme registered in setVariable, together with changeId 0 marks bit 0.
        // Any other id returns false, and no rebind follows.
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

        // Moves change listening from any previous theme to the new one as field 0, so that
        // onFieldChange sees its updates.
        updateRegistration(0, newTheme);
        theme = newTheme;

        synchronized (this) {
            dirtyFlags |= 1;
        }

        // Tells observers of this binding that variable 1 has changed.
        notifyPropertyChanged(1);

        requestRebind();

        return true;
    }
}
