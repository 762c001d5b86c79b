/*
 * Themes a three-panel layout with an icon, several text views, a divider and two views held as
 * RecyclerViews. mapBindings fills 12 slots, with slots 10 and 11 coming from the icon and load
 * ids. Six of the slots go to ThemedBindingBase fields and five to fields declared here, while
 * slot 0 is the root. When either dirty bit is set, executeBindings takes text colors, panel
 * drawables and the divider color from the theme, and on API 21 and up it also tints each panel.
 * setVariable registers the theme as field 0 so its changes mark bit 0.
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

public class IconLoadBinding extends ThemedBindingBase {
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // The id-mapped views take the slots after the tagged ones: icon takes 10 and load takes
        // 11, which gives 12 slots in all.
        viewIds.put(R.id.icon, 10);
        viewIds.put(R.id.load, 11);
    }

    public final LinearLayoutCompat leftPanel;
    public final LinearLayoutCompat middlePanel;
    public final LinearLayoutCompat rightPanel;
    public final View divider;
    public final TextView loadLabel;

    // bit 0: theme changed, bit 1: full rebind requested
    public long dirtyFlags = -1L;

    public IconLoadBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 12, null, viewIds));
    }

    private IconLoadBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Uses the ThemedBindingBase constructor ordered icon, summary, list, container, subtitle,
        // spinner. So slot 10 becomes icon, 5 summary, 8 list, 11 container, 4 subtitle and 9
        // spinner.
        super(component, root, 1, (AppCompatImageView) bindings[10], (TextView) bindings[5], (RecyclerView) bindings[8], (LinearLayoutCompat) bindings[11], (TextView) bindings[4], (RecyclerView) bindings[9]);

        summary.setTag(null);
        ((RecyclerView) list).setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        leftPanel = (LinearLayoutCompat) bindings[1];
        leftPanel.setTag(null);
        middlePanel = (LinearLayoutCompat) bindings[2];
        middlePanel.setTag(null);
        rightPanel = (LinearLayoutCompat) bindings[3];
        rightPanel.setTag(null);
        divider = (View) bindings[6];
        divider.setTag(null);
        loadLabel = (TextView) bindings[7];
        loadLabel.setTag(null);
        ((TextView) subtitle).setTag(null);
        ((RecyclerView) spinner).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets flags to 2, so the first pass applies the theme even though the -1 initial value
        // has been overwritten.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;

        // Snapshot and clear happen together under the lock, so a bit set during the view updates
        // survives for the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ThemeHelper model = theme;

        Drawable roundBackground = null;
        Drawable dialogBackground = null;

        int mainForeground = 0;
        int dialogColor = 0;
        int holderColor = 0;
        int infoForeground = 0;
        int mainBackground = 0;
        int dividerColor = 0;

        // Every color starts at 0 and every drawable at null. Without a theme, the views get
        // transparent colors and no drawables rather than keeping old values.
        if ((flags & 3) != 0 && model != null) {
            roundBackground = model.getDrawableRes(R.drawable.bg_round);
            model.getDrawableRes(R.drawable.bg_scroll);
            mainForeground = model.resolveColorAttr(R.attr.colorMainFG);

            dialogBackground = model.getDrawableRes(R.drawable.bg_dialog);
            dialogColor = model.resolveColorAttr(R.attr.colorDialogBG);
            holderColor = model.resolveColorAttr(R.attr.colorHolder);

            infoForeground = model.resolveColorAttr(R.attr.colorInfoFG);
            mainBackground = model.resolveColorAttr(R.attr.colorMainBG);

            dividerColor = model.resolveColorAttr(R.attr.colorDivide);
        }

        if ((flags & 3) != 0) {
            summary.setTextColor(infoForeground);

            ThemeHelper.setBackgroundDrawable(leftPanel, dialogBackground);
            ThemeHelper.setBackgroundDrawable(middlePanel, dialogBackground);
            // The right panel uses the round drawable while the left and middle panels use the
            // dialog drawable; their tints below differ as well.
            ThemeHelper.setBackgroundDrawable(rightPanel, roundBackground);
            ThemeHelper.setBackgroundDrawable(divider, new ColorDrawable(dividerColor));

            // loadLabel shares the info color with summary, while subtitle takes the main
            // foreground color.
            loadLabel.setTextColor(infoForeground);
            ((TextView) subtitle).setTextColor(mainForeground);

            // Below API 21 no tint is set, and each panel shows its drawable as it is.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                leftPanel.setBackgroundTintList(ColorStateList.valueOf(mainBackground));
                middlePanel.setBackgroundTintList(ColorStateList.valueOf(dialogColor));
                rightPanel.setBackgroundTintList(ColorStateList.valueOf(holderColor));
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
        // Only a whole-object change (changeId 0) of the theme at field 0 marks bit 0 and returns
        // true; anything else returns false without a rebind.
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

        // Re-points observation at field 0 to the new theme before it is stored, so later changes
        // to it trigger onFieldChange.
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
