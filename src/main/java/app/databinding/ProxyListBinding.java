/*
 * Themes a menu-style layout of two panels, a header strip, a text view and a power icon. The
 * disconnect row and the RecyclerView, found by id, go to the base class untouched. setVariable
 * and onFieldChange set bits in mDirtyFlags and request a rebind. executeBindings takes and clears
 * the bits, reads drawables and colors from the theme, then applies backgrounds, text color, the
 * icon and API 21 tints.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dralatix.neon.R;

public class ProxyListBinding extends AppsBindingBase  {

    /**
     * Views with ids but no binding tag: the disconnect row is slot 5 and the list is slot 6,
     * which is why mapBindings gets seven slots.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.proxy_disconnect, 5);
        sViewsWithIds.put(R.id.proxy_list, 6);
    }
    // views
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView0;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView1;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat mboundView2;
    @NonNull
    public final android.widget.TextView mboundView3;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView mboundView4;

    public ProxyListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ProxyListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 5 and 6 are handed to the base class; 1 is the observed field count, with the
        // theme as field 0.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
                , (androidx.recyclerview.widget.RecyclerView) bindings[6]
                );
        // Slots 0 to 4 are the tagged views; each keeps a field because executeBindings styles it.
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatImageView) bindings[4];
        this.mboundView4.setTag(null);
        // Stores the binding on its root so it can be looked up from that view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation: 0x2 replaces whatever bits were pending, including the
                // all-ones starting value.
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
            // Subscribes to the theme as field 0, unsubscribing from any earlier one, so its
            // notices reach onFieldChange.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Notifies this binding's own listeners of property 1 before the rebind is scheduled.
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
        // Only id 0, a whole-object change, returns true; the library then schedules a rebind.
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
            // The snapshot is taken and cleared atomically, so a change arriving mid-pass leaves
            // new bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.theme.ThemeHelper theme = this.theme;
        android.graphics.drawable.Drawable androidTintBgMenu = null;
        int tintMenuHeader = 0;
        int tintMainFg = 0;
        int tintDialogBg = 0;
        int tintMainBg = 0;
        android.graphics.drawable.Drawable androidTintPowerOff = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // If no theme is set, both drawables stay null and every color stays 0, fully
                // transparent.
                if (theme != null) {
                    androidTintPowerOff = theme.getDrawableRes(R.drawable.fa_solid_power_off);
                    tintMenuHeader = theme.resolveColorAttr(R.attr.colorMenuHeader);
                    androidTintBgMenu = theme.getDrawableRes(R.drawable.bg_menu);
                    tintMainFg = theme.resolveColorAttr(R.attr.colorMainFG);
                    tintDialogBg = theme.resolveColorAttr(R.attr.colorDialogBG);
                    tintMainBg = theme.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView0, androidTintBgMenu);
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView1, androidTintBgMenu);
            // A new ColorDrawable is built on each pass from colorMenuHeader; with no theme it is
            // transparent.
            app.theme.ThemeHelper.setBackgroundDrawable(this.mboundView2, new android.graphics.drawable.ColorDrawable(tintMenuHeader));
            this.mboundView3.setTextColor(tintMainFg);
            // The power icon is replaced here and, on API 21 and later, tinted colorMainFG below.
            this.mboundView4.setImageDrawable(androidTintPowerOff);
            // The tint-list methods on View and ImageView exist only from API 21, so older devices
            // keep untinted backgrounds and icon.
            if(getBuildSdkInt() >= 21) {

                this.mboundView0.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintMainBg));
                this.mboundView1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(tintDialogBg));
                this.mboundView4.setImageTintList(android.content.res.ColorStateList.valueOf(tintMainFg));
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
