/*
 * Themes a history row: a header with the main background color, a favicon backdrop, a
 * vertical-ellipsis more icon, a ripple container and three text lines. The view array mixes
 * tag-bound views with three views found only through viewIds, and passes several of both kinds to
 * the superclass. setVariable and onChangeTheme set bit 0x1, and invalidateAll sets 0x2.
 * executeBindings takes the flags under the lock and reapplies every themed resource if either bit
 * was set.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class HistoryItemBinding extends RowBindingBase  {

    /**
     * The pick, drag and icon ids land in slots 7, 8 and 9, the last three of the ten-slot array.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;
    public final LinearLayoutCompat headerRow;
    public final LinearLayoutCompat contentRow;
    public final AppCompatImageView moreIcon;

    static {
        viewIds.put(R.id.pick, 7);
        viewIds.put(R.id.drag, 8);
        viewIds.put(R.id.icon, 9);
    }

    public HistoryItemBinding(DataBindingComponent bindingComponent, View root) {
        // Slots 0 to 6 are filled from binding tags and slots 7 to 9 from the id map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, viewIds));
    }

    private HistoryItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass receives slots 3, 8, 9, 5, 2, 7 and 4 in its own parameter order, so this
        // order must match that constructor's signature.
        super(bindingComponent, root, 1, (TextView) bindings[3]
            , (LinearLayoutCompat) bindings[8]
            , (AppCompatImageView) bindings[9]
            , (LinearLayoutCompat) bindings[5]
            , (TextView) bindings[2]
            , (LinearLayoutCompat) bindings[7]
            , (TextView) bindings[4]
            );
        this.tertiaryText.setTag(null);
        // headerRow, contentRow and moreIcon come from the tag-bound slots 0, 1 and 6, so their
        // binding tags are cleared as they are stored.
        this.headerRow = (LinearLayoutCompat) bindings[0];
        this.headerRow.setTag(null);
        this.contentRow = (LinearLayoutCompat) bindings[1];
        this.contentRow.setTag(null);
        this.moreIcon = (AppCompatImageView) bindings[6];
        this.moreIcon.setTag(null);
        ((LinearLayoutCompat) this.containerLayout).setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The first full pass themes the row with zero colors and null drawables until a theme is
        // set.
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
        // Id 1 is the theme variable; a value that is not a ThemeHelper throws ClassCastException
        // at the cast, while null is accepted.
        if (1 == variableId) {
            ThemeHelper theme = (ThemeHelper) retVal;
            // Moves the change listener onto the new helper before the field is replaced.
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
            // Only the whole-object change id 0 sets the theme bit and asks for a rebind.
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
            // Reading and zeroing under the lock keeps changes that arrive mid-pass for the next
            // pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;
        int colorInfoFGTheme = 0;
        int colorMainBGTheme = 0;
        int colorMainFGTheme = 0;
        Drawable bg_history_faviconTheme = null;
        Drawable bg_rippleTheme = null;
        Drawable fa_light_ellipsis_verticalTheme = null;
        // All six resources are resolved together, so any theme change repaints the whole row;
        // without a theme each stays 0 or null.
        if ((dirtyFlags & 0x3L) != 0 && theme != null) {
                fa_light_ellipsis_verticalTheme = theme.getDrawableRes(R.drawable.fa_light_ellipsis_vertical);
                bg_history_faviconTheme = theme.getDrawableRes(R.drawable.bg_history_favicon);
                colorInfoFGTheme = theme.resolveColorAttr(R.attr.colorInfoFG);
                bg_rippleTheme = theme.getDrawableRes(R.drawable.bg_ripple);
                colorMainFGTheme = theme.resolveColorAttr(R.attr.colorMainFG);
                colorMainBGTheme = theme.resolveColorAttr(R.attr.colorMainBG);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // tertiaryText and secondaryText both use the info color. primaryText uses the main foreground
            // color.
            this.tertiaryText.setTextColor(colorInfoFGTheme);
            // The header gets a plain ColorDrawable of the resolved color, while the other
            // backgrounds use themed drawables; with color 0 the header becomes transparent.
            ThemeHelper.setBackgroundDrawable(this.headerRow, new ColorDrawable(colorMainBGTheme));
            ThemeHelper.setBackgroundDrawable(this.contentRow, bg_history_faviconTheme);
            this.moreIcon.setImageDrawable(fa_light_ellipsis_verticalTheme);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.containerLayout, bg_rippleTheme);
            this.primaryText.setTextColor(colorMainFGTheme);
            this.secondaryText.setTextColor(colorInfoFGTheme);
        }
    }

}
