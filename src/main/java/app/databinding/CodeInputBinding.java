/*
 * Applies a theme to an input layout made of an EditText, two container panels, a text view and an
 * image found by id. setVariable and onFieldChange mark bits in mDirtyFlags and ask for a rebind.
 * executeBindings then snapshots and clears those bits, reads two drawables and three colors from
 * the theme and pushes them onto the views. Tint lists are added on API 21 and later.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class CodeInputBinding extends BaseBinding  {

    /**
     * Maps views that have an id but no binding tag to array slots; R.id.code goes to slot 5, so
     * mapBindings needs six slots.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.code, 5);
    }
    // views
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView1;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView2;
    @NonNull
    public final android.widget.TextView mboundView3;

    public CodeInputBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private CodeInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5, the image, and slot 4, the EditText, go to the base class; the 1 is the count of
        // observed fields.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (com.dralatix.neon.view.EditText) bindings[4]
                );
        ((com.dralatix.neon.view.EditText) this.rootView).setTag(null);
        ((androidx.appcompat.widget.LinearLayoutCompat) bindings[0]).setTag(null);
        // The panels in slots 1 and 2 and the text in slot 3 are kept as fields because
        // executeBindings styles them.
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Lets the library find this binding later from the root view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is the theme
        if (1 == variableId) {
            app.theme.ThemeHelper theme = (app.theme.ThemeHelper) variable;
            // Watches the new theme as field 0 and stops watching the old one, so later notices
            // arrive in onFieldChange.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Tells listeners on this binding that property 1 changed, then asks for a rebind that
            // will see bit 0x1.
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
        // A notice with field id 0 means the whole theme changed and sets bit 0x1; any other id is
        // ignored.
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
            // The local copy lets the rest of the pass run outside the lock while later changes
            // set fresh bits.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.theme.ThemeHelper theme = this.theme;
        android.graphics.drawable.Drawable androidTintBgDialogPromptInput = null;
        int tintMainFg = 0;
        android.graphics.drawable.Drawable androidTintBgDialog = null;
        int tintDialogBg = 0;
        int tintMainBg = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null theme leaves both drawables null and all colors at 0, so the text is
                // drawn fully transparent.
                if (theme != null) {
                    androidTintBgDialogPromptInput = theme.getDrawableRes(R.drawable.bg_dialog_prompt_input);
                    tintMainFg = theme.resolveColorAttr(R.attr.colorMainFG);
                    androidTintBgDialog = theme.getDrawableRes(R.drawable.bg_dialog);
                    tintDialogBg = theme.resolveColorAttr(R.attr.colorDialogBG);
                    tintMainBg = theme.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            app.theme.ThemeHelper.setBackgroundDrawable((android.view.View) this.rootView, androidTintBgDialogPromptInput);
            ((com.dralatix.neon.view.EditText) this.rootView).setTextColor(tintMainFg);
            // The two panels get the same drawable and differ only in the tint applied below on
            // API 21 and later: colorMainBG for the first, colorDialogBG for the second.
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView1, androidTintBgDialog);
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView2, androidTintBgDialog);
            this.mboundView3.setTextColor(tintMainFg);
            // Background tint lists exist only from API 21; on older devices both panels show the
            // untinted drawable.
            if(getBuildSdkInt() >= 21) {

                this.mboundView1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintMainBg));
                this.mboundView2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintDialogBg));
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
