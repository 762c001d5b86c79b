/*
 * Colours and backgrounds a list row holding a progress bar, three text views, a rounded container
 * and a trailing icon from a theme object. The constructor maps ten views, passes seven to the row
 * base class, keeps the container and icon, and queues a first pass through invalidateAll().
 * setTheme() and theme change notifications set bit 0x1. executeBindings() clears the pending bits
 * under the lock and, if 0x1 or 0x2 was set, reads every colour and drawable from the theme and
 * applies them.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class DownloadItemBinding extends RowBindingBase  {

    /**
     * Views without a binding tag are found by id: download_action goes to slot 8 and
     * download_icon to slot 9, and both are then passed to the base constructor.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.download_action, 8);
        sViewsWithIds.put(R.id.download_icon, 9);
    }
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll() replaces it with 0x2 before any
     * pass of executeBindings().
     */
    public long mDirtyFlags = -1L;
    // views
    public final ConstraintLayout downloadContainer;
    public final AppCompatImageView moreIcon;

    public DownloadItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Ten slots, 0 to 9, match the highest index read below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private DownloadItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // These argument types select the base constructor that takes a ProgressBar. Slot 8 is the
        // action layout, slot 9 the leading view, slot 6 containerLayout and slot 2 indicatorView,
        // with slots 4, 5 and 3 as the three text views.
        super(bindingComponent, root, 1
            , (LinearLayoutCompat) bindings[8]
            , (AppCompatImageView) bindings[9]
            , (LinearLayoutCompat) bindings[6]
            , (ProgressBar) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            );
        ((LinearLayoutCompat) this.containerLayout).setTag(null);
        ((ProgressBar) this.indicatorView).setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        this.tertiaryText.setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.downloadContainer = (ConstraintLayout) bindings[1];
        this.downloadContainer.setTag(null);
        this.moreIcon = (AppCompatImageView) bindings[7];
        this.moreIcon.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    /**
     * Overwrites any pending bits with flag 1 (0x2) alone. The next executeBindings() pass then applies every
     * themed value even if no theme was set.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while any flag bit is pending, including the 0x2 left by invalidateAll().
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        // Only a notification with field id 0 marks the theme dirty; other ids return false and
        // queue no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Variable id 1 is the theme; any other id returns false and leaves the binding
            // unchanged.
            if (1 == variableId) {
                setTheme((ThemeHelper) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x1 is set under the lock, so a concurrent executeBindings() either consumes it or leaves it for the
     * next pass.
     */
    private void setTheme(ThemeHelper Theme) {
        // Local field 0 ties the theme's change notifications to onFieldChange().
        updateRegistration(0, Theme);
        this.theme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and reset in one locked step, so bits set during this pass are
            // kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorHolder = 0;
        android.graphics.drawable.Drawable drawableBgRipple = null;
        android.graphics.drawable.Drawable drawableFaEllipsisVertical = null;
        android.graphics.drawable.Drawable drawableBgRound = null;
        android.graphics.drawable.Drawable drawableDiProgressDownloadInfo = null;
        app.theme.ThemeHelper theme = this.theme;
        int colorMainFG = 0;
        android.graphics.drawable.Drawable drawableDiProgressDownloadInit = null;

        // Mask 0x3 covers both flags. For example, after invalidateAll() the flags are 0x2 and 0x2 & 0x3 =
        // 0x2, so this block runs.
        if ((dirtyFlags & 0x3L) != 0) {
            // Without a theme, colours stay 0, which is transparent, and drawables stay null. The
            // progress bar then gets null drawables and the icon is cleared.
            if(theme != null) {
                colorHolder = theme.resolveColorAttr(R.attr.colorHolder);
                drawableBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                drawableFaEllipsisVertical = theme.getDrawableRes(R.drawable.fa_light_ellipsis_vertical);
                // read @drawable/bg_round
                drawableBgRound = theme.getDrawableRes(R.drawable.bg_round);
                // read @drawable/di_progress_download_info
                drawableDiProgressDownloadInfo = theme.getDrawableRes(R.drawable.di_progress_download_info);
                colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                // read @drawable/di_progress_download_init
                drawableDiProgressDownloadInit = theme.getDrawableRes(R.drawable.di_progress_download_init);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.containerLayout, drawableBgRipple);

            // Background tint lists need API 21; on older releases the container shows bg_round
            // without the holder colour.
            if (getBuildSdkInt() >= 21) {
                this.downloadContainer.setBackgroundTintList(ColorStateList.valueOf(colorHolder));
            }
            ThemeHelper.setBackgroundDrawable(this.downloadContainer, drawableBgRound);
            ((ProgressBar) this.indicatorView).setIndeterminateDrawable(drawableDiProgressDownloadInit);
            ((ProgressBar) this.indicatorView).setProgressDrawable(drawableDiProgressDownloadInfo);
            this.primaryText.setTextColor(colorMainFG);
            this.secondaryText.setTextColor(colorMainFG);
            this.tertiaryText.setTextColor(colorMainFG);
            this.moreIcon.setImageDrawable(drawableFaEllipsisVertical);
        }
    }
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
