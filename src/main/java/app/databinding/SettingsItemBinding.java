/*
 * Themes a settings row: subtitle and summary text colors, a round badge icon drawn from a
 * TextView, a checkbox, and two row backgrounds. Six views go to the superclass, among them the
 * id-mapped main and more layouts, while two tag-bound layouts are kept as mainRow and moreRow.
 * setVariable and onChangeTheme set dirtyFlags bit 0x1 and invalidateAll sets 0x2. executeBindings
 * applies all seven resolved resources when either bit is set, with background tints only on API
 * 21 and up.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class SettingsItemBinding extends ThemedBindingBase  {

    /**
     * The main and more ids map to slots 6 and 7 of an eight-slot array.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;
    public final LinearLayoutCompat mainRow;
    public final LinearLayoutCompat moreRow;

    static {
        viewIds.put(R.id.main, 6);
        viewIds.put(R.id.more, 7);
    }

    public SettingsItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewIds));
    }

    private SettingsItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass receives slots 3, 2, 4, 6, 7 and 5 in its own parameter order.
        super(bindingComponent, root, 1, (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (LinearLayoutCompat) bindings[6]
            , (LinearLayoutCompat) bindings[7]
            , (CheckBox) bindings[5]
            );
        this.summary.setTag(null);
        ((TextView) this.subtitle).setTag(null);
        ((TextView) this.icon).setTag(null);
        // mainRow and moreRow take the tag-bound layouts in slots 0 and 1, which are separate from
        // the id-mapped layouts in slots 6 and 7 that the superclass holds.
        this.mainRow = (LinearLayoutCompat) bindings[0];
        this.mainRow.setTag(null);
        this.moreRow = (LinearLayoutCompat) bindings[1];
        this.moreRow.setTag(null);
        ((CheckBox) this.spinner).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The first full pass runs before any theme is set, so colors start at 0 and drawables at
        // null.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object retVal, int fieldId) {
        switch (index) {
        case 0 :
            return onChangeTheme((ThemeHelper) retVal, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object retVal) {
        boolean variableSet = true;
        if (1 == variableId) {
            ThemeHelper theme = (ThemeHelper) retVal;
            // Moves the listener to the new helper so its changes reach onFieldChange slot 0.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        switch (fieldId) {
            // Only field id 0, the whole-object change, sets the theme bit.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot and reset under the lock keep a mid-pass change for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;
        int colorInfoFGTheme = 0;
        int colorMainBGTheme = 0;
        int colorMainFGTheme = 0;
        int colorThemeTheme = 0;
        Drawable bg_ripple_edgeTheme = null;
        Drawable bg_roundTheme = null;
        Drawable bg_settings_itemTheme = null;
        if ((dirtyFlags & 0x3L) != 0 && theme != null) {
                bg_ripple_edgeTheme = theme.getDrawableRes(R.drawable.bg_ripple_edge);
                bg_roundTheme = theme.getDrawableRes(R.drawable.bg_round);
                colorThemeTheme = theme.resolveColorAttr(R.attr.colorTheme);
                colorMainFGTheme = theme.resolveColorAttr(R.attr.colorMainFG);
                colorInfoFGTheme = theme.resolveColorAttr(R.attr.colorInfoFG);
                bg_settings_itemTheme = theme.getDrawableRes(R.drawable.bg_settings_item);
                colorMainBGTheme = theme.resolveColorAttr(R.attr.colorMainBG);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.summary.setTextColor(colorInfoFGTheme);
            ((TextView) this.subtitle).setTextColor(colorMainFGTheme);
            // The icon TextView is drawn as a badge: bg_round behind it and text in the main
            // background color; on API 21 and up the badge is tinted with colorTheme.
            ThemeHelper.setBackgroundDrawable((TextView) this.icon, bg_roundTheme);
            ((TextView) this.icon).setTextColor(colorMainBGTheme);
            ThemeHelper.setBackgroundDrawable(this.mainRow, bg_settings_itemTheme);
            ThemeHelper.setBackgroundDrawable(this.moreRow, bg_ripple_edgeTheme);
            // Background tints need API 21; below it the badge and the checkbox keep untinted
            // backgrounds.
            if (ViewDataBinding.SDK_INT >= 21) {
                ((TextView) this.icon).setBackgroundTintList(ColorStateList.valueOf(colorThemeTheme));
                ((CheckBox) this.spinner).setBackgroundTintList(ColorStateList.valueOf(colorThemeTheme));
            }
        }
    }

}
