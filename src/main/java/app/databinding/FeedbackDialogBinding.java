/*
 * Applies a ThemeHelper's drawables and colours to an eleven-slot form layout whose views are
 * mostly held as fields of FormBaseBinding. setVariable with id 1 registers the theme in local
 * field 0 and sets bit 1 of dirtyFlags. A later change notification for property 0 sets the same
 * bit, and invalidateAll sets bit 2. Each of these ends in requestRebind, and executeBindings then
 * takes and clears the flags and, when either bit was set, resolves every value once and writes it
 * to the views. After construction, dirtyFlags is read and written only while this binding's lock
 * is held.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

/**
 * Binds the theme to a form layout of eleven slots. Through the base, label is slot 8, hint 7,
 * container 3, leadingView 2, trailingView 9, accessory 4, separator 6 and inputField 5. Slots 0
 * and 1 are handled here.
 */
public class FeedbackDialogBinding extends FormBaseBinding {

    /**
     * Id-to-slot table for mapBindings. The static block fills only R.id.form, at slot 10, which
     * is also the one slot whose tag the constructor does not clear.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    /**
     * Worked example: -1 at first, invalidateAll() sets 2, and a theme set ORs in 1, giving 3. executeBindings() then resets
     * it to 0.
     */
    public long dirtyFlags = -1L;
    /**
     * Slot 1 is the only view this class keeps in its own field. It gets bg_dialog tinted with
     * colorMainBG.
     */
    public final LinearLayoutCompat sectionLayout;

    public FeedbackDialogBinding(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 11, null, VIEW_IDS));
    }

    // The views are mapped once and shared by the base class and this class.
    private FeedbackDialogBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // The third argument, 1, is the local field count. Its single field, index 0, is where
        // setVariable registers the theme.
        super(component, root, 1, (TextView) bindings[8], (TextView) bindings[7], (LinearLayoutCompat) bindings[10], (TextView) bindings[3], (LinearLayoutCompat) bindings[2], (LinearLayoutCompat) bindings[9], (AppCompatRatingBar) bindings[4], (TextView) bindings[6], (AppCompatEditText) bindings[5]);

        // The base keeps most views as Object. Each cast here must match the type this class
        // passed to the base constructor, or a ClassCastException is thrown.
        this.label.setTag(null);

        this.hint.setTag(null);

        ((TextView) this.container).setTag(null);

        ((LinearLayoutCompat) this.leadingView).setTag(null);

        ((LinearLayoutCompat) this.trailingView).setTag(null);

        ((LinearLayoutCompat) bindings[0]).setTag(null);

        // Slot 0 only has its tag cleared and is not kept, while slot 1 is both stored and
        // cleared.
        sectionLayout = (LinearLayoutCompat) bindings[1];
        sectionLayout.setTag(null);

        ((AppCompatRatingBar) this.accessory).setTag(null);

        ((TextView) this.separator).setTag(null);

        ((AppCompatEditText) this.inputField).setTag(null);

        // Stores this binding on the root under R.id.dataBinding, so code holding only the root
        // view can get back to it.
        root.setTag(R.id.dataBinding, this);
        // Runs last so sectionLayout is assigned before the full refresh is requested.
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized(this) {
            // Read and clear happen under one lock, so a concurrent change is carried into the
            // next pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // The model field is read once, so the whole pass uses the same theme object even if
        // setVariable replaces it meanwhile.
        ThemeHelper model = this.model;
        int colorMainFG = 0;
        int colorDialogBG = 0;
        int colorMainBG = 0;
        Drawable rippleDrawable = null;
        Drawable bgDialogDrawable = null;
        Drawable bgAddressBarDrawable = null;

        // With no model, backgrounds are null and every text colour is 0.
        if ((flags & 3L) != 0L && model != null) {
            rippleDrawable = model.getDrawableRes(R.drawable.bg_ripple);
            colorMainFG = model.resolveColorAttr(R.attr.colorMainFG);
            bgDialogDrawable = model.getDrawableRes(R.drawable.bg_dialog);
            colorDialogBG = model.resolveColorAttr(R.attr.colorDialogBG);
            bgAddressBarDrawable = model.getDrawableRes(R.drawable.bg_address_bar);
            colorMainBG = model.resolveColorAttr(R.attr.colorMainBG);
        }

        // Tests the mask again, apart from the null test, so a pass with no model still writes
        // null backgrounds and colour 0. Flags 2 from invalidateAll or 1 from setVariable both
        // enter, and flags 0 skip every view write.
        if ((flags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable(label, rippleDrawable);
            label.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(hint, rippleDrawable);
            hint.setTextColor(colorMainFG);
            ((TextView)this.container).setTextColor(colorMainFG);
            // The leading and trailing views share bg_dialog with sectionLayout, but they are
            // tinted differently below.
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat)this.leadingView, bgDialogDrawable);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat)this.trailingView, bgDialogDrawable);
            ThemeHelper.setBackgroundDrawable(sectionLayout, bgDialogDrawable);
            ((TextView)this.separator).setTextColor(colorMainFG);
            // Only the input field gets bg_address_bar, and no tint is applied to it.
            ThemeHelper.setBackgroundDrawable((AppCompatEditText)this.inputField, bgAddressBarDrawable);
            ((AppCompatEditText)this.inputField).setTextColor(colorMainFG);
            // Under this check, leadingView and trailingView are tinted with colorDialogBG, and
            // sectionLayout with colorMainBG though it also uses bg_dialog. The rating bar
            // progress takes colorMainFG.
            if (getBuildSdkInt() >= 21) {
                ((LinearLayoutCompat)this.leadingView).setBackgroundTintList(ColorStateList.valueOf(colorDialogBG));
                ((LinearLayoutCompat)this.trailingView).setBackgroundTintList(ColorStateList.valueOf(colorDialogBG));
                sectionLayout.setBackgroundTintList(ColorStateList.valueOf(colorMainBG));
                ((AppCompatRatingBar)this.accessory).setProgressTintList(ColorStateList.valueOf(colorMainFG));
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial -1 before invalidateAll runs.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, not OR, so a pending bit 1 is dropped. executeBindings treats both
            // bits the same, so the full pass still covers it.
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Local field 0 is the theme registered in setVariable. Notifications for any other local
        // field are ignored.
        if (localFieldId != 0) {
            return false;
        } else {
            // Only field id 0 of the model sets bit 1; other ids report no change.
            if (fieldId == 0) {
                synchronized(this) {
                    changed = true;
                    this.dirtyFlags |= 1L;
                }
            }

            return changed;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean handled = false;
        // Variable id 1 is the model. Other ids return false without touching the flags.
        if (1 == variableId) {
            // The cast throws ClassCastException for a non-ThemeHelper value before anything is
            // changed. Null passes the cast and clears model, and the next pass then writes null
            // drawables and zero colours.
            ThemeHelper themeHelper = (ThemeHelper)variable;
            // Moves observation of local field 0 to the new theme, so its property changes come
            // back through onFieldChange with localFieldId 0.
            this.updateRegistration(0, themeHelper);
            this.model = themeHelper;

            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            // Notifies listeners of this binding that property 1 changed, and requestRebind then
            // schedules executeBindings.
            this.notifyPropertyChanged(1);
            this.requestRebind();
            handled = true;
        }
        return handled;
    }

    static {
        // Runs once at class load, so VIEW_IDS is filled before any constructor passes it to
        // mapBindings.
        VIEW_IDS.put(R.id.form, 10);
    }
}
