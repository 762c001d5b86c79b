/*
 * Themes a settings panel with a title, four section texts, a header, a SeekBar named footer with
 * its label, a CheckBox named list, two dialog panels and one more text view. setVariable stores
 * and observes the theme and sets bit 0x1, and invalidateAll sets bit 0x2. executeBindings reacts
 * to either bit by reading four drawables and five colors from the theme and pushing them onto the
 * views. It adds tint lists on API 21 and later.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class SliderSettingsBinding extends FragmentBaseBinding  {

    /**
     * R.id.agree has an id but no binding tag and maps to slot 13, the last of fourteen.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.agree, 13);
    }
    // views
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView1;
    @NonNull
    public final android.widget.TextView mboundView10;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView2;

    public SliderSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private SliderSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives the observed field count 1 and ten views, starting with the
        // agree view at slot 13 and ending with the SeekBar at slot 5 and the CheckBox at slot 9.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[13]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[7]
                , (android.widget.SeekBar) bindings[5]
                , (android.widget.CheckBox) bindings[9]
                );
        ((android.widget.TextView) this.titleText).setTag(null);
        ((android.widget.TextView) this.sectionOne).setTag(null);
        ((android.widget.TextView) this.sectionThree).setTag(null);
        ((android.widget.TextView) this.sectionTwo).setTag(null);
        ((android.widget.TextView) this.sectionFour).setTag(null);
        ((androidx.appcompat.widget.LinearLayoutCompat) bindings[0]).setTag(null);
        // Slots 1, 10 and 2 have no base-class field, so they are held here for styling.
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[2];
        this.mboundView2.setTag(null);
        ((android.widget.SeekBar) this.footer).setTag(null);
        ((android.widget.TextView) this.footerLabel).setTag(null);
        ((android.widget.TextView) this.header).setTag(null);
        ((android.widget.CheckBox) this.list).setTag(null);
        // Stores the binding on its root view for later lookup.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-invalidation bit, replacing the all-ones starting value.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is the theme
        if (1 == variableId) {
            app.theme.ThemeHelper theme = (app.theme.ThemeHelper) variable;
            // Watches the theme as field 0 and drops any earlier registration; passing null only
            // unregisters.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Listeners on this binding hear about property 1 before the rebind request.
            notifyPropertyChanged(1);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((app.theme.ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTheme(app.theme.ThemeHelper theme, int fieldId) {
        // Only a whole-object notice, field id 0, marks the theme dirty and returns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and zeroed together, so a change during the pass sets fresh bits and
            // requests another rebind.
            mDirtyFlags = 0;
        }
        app.theme.ThemeHelper theme = this.theme;
        android.graphics.drawable.Drawable androidTintSeekPin = null;
        android.graphics.drawable.Drawable androidTintBgRipple = null;
        int tintInfoFg = 0;
        int tintMainFg = 0;
        int tintDialogBg = 0;
        int tintMainBg = 0;
        android.graphics.drawable.Drawable androidTintDi = null;
        int tintTheme = 0;
        android.graphics.drawable.Drawable androidTintSeek = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // Without a theme every drawable stays null and every color stays 0, a transparent
                // color; the SeekBar then gets a null progress drawable and thumb.
                if (theme != null) {
                    androidTintSeek = theme.getDrawableRes(R.drawable.di_seek);
                    tintTheme = theme.resolveColorAttr(R.attr.colorTheme);
                    androidTintSeekPin = theme.getDrawableRes(R.drawable.di_seek_pin);
                    // bg_ripple backs sectionOne and sectionThree; bg_dialog, held in
                    // androidTintDi, backs the two panels.
                    androidTintBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                    tintMainFg = theme.resolveColorAttr(R.attr.colorMainFG);
                    androidTintDi = theme.getDrawableRes(R.drawable.bg_dialog);
                    tintDialogBg = theme.resolveColorAttr(R.attr.colorDialogBG);
                    tintInfoFg = theme.resolveColorAttr(R.attr.colorInfoFG);
                    tintMainBg = theme.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        // For example, right after construction the flags are 0x2, and 0x2 & 0x3 = 0x2, so every
        // view below is restyled.
        if ((dirtyFlags & 0x3L) != 0) {
            ((android.widget.TextView) this.titleText).setTextColor(tintInfoFg);
            // sectionOne is the only section drawn in colorTheme; the other three use colorMainFG.
            app.theme.ThemeHelper.setBackgroundDrawable((android.view.View) this.sectionOne, androidTintBgRipple);
            ((android.widget.TextView) this.sectionOne).setTextColor(tintTheme);
            app.theme.ThemeHelper.setBackgroundDrawable((android.view.View) this.sectionThree, androidTintBgRipple);
            ((android.widget.TextView) this.sectionThree).setTextColor(tintMainFg);
            ((android.widget.TextView) this.sectionTwo).setTextColor(tintMainFg);
            ((android.widget.TextView) this.sectionFour).setTextColor(tintMainFg);
            // Both panels get bg_dialog and are told apart by the tint lists set on API 21 and
            // later: colorMainBG for the first, colorDialogBG for the second.
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView1, androidTintDi);
            this.mboundView10.setTextColor(tintMainFg);
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView2, androidTintDi);
            ((android.widget.TextView) this.header).setTextColor(tintMainFg);
            ((android.widget.TextView) this.footerLabel).setTextColor(tintTheme);
            // footer is the SeekBar. Its progress drawable and thumb are replaced on every rebind.
            ((android.widget.SeekBar) this.footer).setProgressDrawable(androidTintSeek);
            ((android.widget.SeekBar) this.footer).setThumb(androidTintSeekPin);
            // Background, progress and button tint lists are API 21 methods; older devices show
            // the drawables untinted.
            if(getBuildSdkInt() >= 21) {

                this.mboundView1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintMainBg));
                this.mboundView2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintDialogBg));
                ((android.widget.SeekBar) this.footer).setProgressTintList(android.content.res.ColorStateList.valueOf(tintTheme));
                ((android.widget.CheckBox) this.list).setButtonTintList(android.content.res.ColorStateList.valueOf(tintMainFg));
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
