/*
 * Colours and backgrounds a passcode keypad screen, including its panels, labels, clear and delete
 * icons, from a theme object. The constructor maps twenty-six views, hands twenty-two to
 * PasscodeBaseBinding in a fixed positional order, keeps four more itself and queues a first pass
 * through invalidateAll(). Setting or changing the theme ORs bit 0x1 into mDirtyFlags under the
 * lock. executeBindings() clears the bits and, when either is set, resolves three colours and
 * three drawables and applies them to the stored views.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class PasscodeBinding extends PasscodeBaseBinding  {

    /**
     * Fourteen views found by id rather than by binding tag (dots, input, digits 1 to 9, h, 0 and
     * d) take slots 12 to 25.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.passcode_dots, 12);
        sViewsWithIds.put(R.id.passcode_input, 13);
        sViewsWithIds.put(R.id.passcode_1, 14);
        sViewsWithIds.put(R.id.passcode_2, 15);
        sViewsWithIds.put(R.id.passcode_3, 16);
        sViewsWithIds.put(R.id.passcode_4, 17);
        sViewsWithIds.put(R.id.passcode_5, 18);
        sViewsWithIds.put(R.id.passcode_6, 19);
        sViewsWithIds.put(R.id.passcode_7, 20);
        sViewsWithIds.put(R.id.passcode_8, 21);
        sViewsWithIds.put(R.id.passcode_9, 22);
        sViewsWithIds.put(R.id.passcode_h, 23);
        sViewsWithIds.put(R.id.passcode_0, 24);
        sViewsWithIds.put(R.id.passcode_d, 25);
    }
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayoutCompat rootPanel;
    public final TextView promptLabel;
    public final AppCompatImageView clearIcon;
    public final AppCompatImageView deleteIcon;

    public PasscodeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Twenty-six slots, 0 to 25, cover every index read below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }
    private PasscodeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows PasscodeBaseBinding's parameter list. For example, digit 0 comes from
        // slot 24, digits 1 to 9 from slots 14 to 22, centerPanel from slot 9, leftLabel from slot
        // 7 and centerLabel from slot 11.
        super(bindingComponent, root, 1
            , (LinearLayoutCompat) bindings[24]
            , (LinearLayoutCompat) bindings[14]
            , (LinearLayoutCompat) bindings[15]
            , (LinearLayoutCompat) bindings[16]
            , (LinearLayoutCompat) bindings[17]
            , (LinearLayoutCompat) bindings[18]
            , (LinearLayoutCompat) bindings[19]
            , (LinearLayoutCompat) bindings[20]
            , (LinearLayoutCompat) bindings[21]
            , (LinearLayoutCompat) bindings[22]
            , (LinearLayoutCompat) bindings[25]
            , (LinearLayoutCompat) bindings[9]
            , (LinearLayoutCompat) bindings[12]
            , (LinearLayoutCompat) bindings[23]
            , (TextView) bindings[7]
            , (AppCompatImageView) bindings[2]
            , (LinearLayoutCompat) bindings[1]
            , (LinearLayoutCompat) bindings[6]
            , (LinearLayoutCompat) bindings[13]
            , (TextView) bindings[3]
            , (LinearLayoutCompat) bindings[4]
            , (TextView) bindings[11]
            );
        this.rootPanel = (LinearLayoutCompat) bindings[0];
        // Clearing each view's tag removes the binding marker that mapBindings() used to find it.
        this.rootPanel.setTag(null);
        this.promptLabel = (TextView) bindings[10];
        this.promptLabel.setTag(null);
        this.clearIcon = (AppCompatImageView) bindings[5];
        this.clearIcon.setTag(null);
        this.deleteIcon = (AppCompatImageView) bindings[8];
        this.deleteIcon.setTag(null);
        this.bottomPanel.setTag(null);
        this.centerPanel.setTag(null);
        this.leftLabel.setTag(null);
        this.leftIcon.setTag(null);
        this.rightPanel.setTag(null);
        this.bottomLabel.setTag(null);
        this.leftPanel.setTag(null);
        this.centerLabel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    /**
     * Sets flag 0x2 so the first executeBindings() pass themes every view even before a theme arrives.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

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
        // Only field id 0 marks the theme dirty; other ids return false and no rebind is queued.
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
            // Variable id 1 is the theme; any other id returns false without touching the binding.
            if (1 == variableId) {
                setTheme((ThemeHelper) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x1 is set under the lock so a concurrent executeBindings() either consumes it or leaves it pending.
     */
    private void setTheme(ThemeHelper Theme) {
        // Local field 0 routes the theme's change notifications to onFieldChange().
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
            // The flags are read and cleared in one locked step, so a change that arrives mid-pass
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable drawableBgRipple = null;
        android.graphics.drawable.Drawable drawableFaLightDeleteLeft = null;
        int colorMainFG = 0;
        app.theme.ThemeHelper theme = this.theme;
        android.graphics.drawable.Drawable drawableFaRegularXmark = null;
        int colorIconFG = 0;
        int colorMainBG = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // With no theme, every colour stays 0. For example, each ColorDrawable below is then
            // built from 0 and draws fully transparent, and the two icons are cleared.
            if(theme != null) {
                drawableBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                // read @drawable/fa_light_delete_left
                drawableFaLightDeleteLeft = theme.getDrawableRes(R.drawable.fa_light_delete_left);
                colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                // read @drawable/fa_regular_xmark
                drawableFaRegularXmark = theme.getDrawableRes(R.drawable.fa_regular_xmark);
                colorIconFG = theme.resolveColorAttr(R.attr.colorIconFG);
                colorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ThemeHelper.setBackgroundDrawable(this.bottomPanel, drawableBgRipple);

            // Image tint lists need API 21; on older releases both icons keep their drawables
            // untinted.
            if (getBuildSdkInt() >= 21) {
                this.clearIcon.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.leftIcon.setImageTintList(ColorStateList.valueOf(colorIconFG));
            }
            // Each panel gets its own ColorDrawable, since a Drawable keeps per-view bounds and a
            // callback to the view it is attached to.
            ThemeHelper.setBackgroundDrawable(this.centerPanel, new ColorDrawable (colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.leftPanel, new ColorDrawable (colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.rightPanel, drawableBgRipple);
            this.bottomLabel.setTextColor(colorMainFG);
            this.centerLabel.setTextColor(colorMainFG);
            this.clearIcon.setImageDrawable(drawableFaRegularXmark);
            this.deleteIcon.setImageDrawable(drawableFaLightDeleteLeft);
            this.leftLabel.setTextColor(colorMainFG);
            this.promptLabel.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.rootPanel, new ColorDrawable (colorMainBG));
        }
    }
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
