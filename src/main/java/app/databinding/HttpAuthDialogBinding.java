/*
 * Applies a ThemeHelper's drawables and colours to an eleven-slot dialog: five views are held by
 * DialogBaseBinding, five are kept here, and slot 0 only has its tag cleared. setVariable with id
 * 1 sets the theme and registers it as local field 0. Its change notifications reach
 * onFieldChange, which hands field 0 to onChangeTheme. Both paths set bit 0x1 and invalidateAll
 * sets 0x2, and each of them ends in requestRebind. executeBindings then takes and clears the
 * flags under the lock, resolves eight theme values once and writes them to all ten views.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

/**
 * Themes a dialog whose views are spread over the base fields and five local fields. Text and hint
 * colours apply on every API level, panel tints only on API 21 and later.
 */
public class HttpAuthDialogBinding extends DialogBaseBinding {
    
    // 0x1: theme changed, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    /**
     * Slot 1 gets bg_dialog, tinted with colorMainBG on API 21 and later.
     */
    public final LinearLayoutCompat firstButtonPanel;
    
    /**
     * Slot 2 gets the same bg_dialog, but tinted with colorDialogBG.
     */
    public final LinearLayoutCompat secondButtonPanel;
    
    /**
     * Slots 3, 5 and 7 are plain text views whose only themed value is colorMainFG.
     */
    public final TextView thirdButtonPanel;
    
    public final TextView fourthButtonPanel;
    
    public final TextView fifthButtonPanel;
    
    public HttpAuthDialogBinding(DataBindingComponent bindingComponent, View root) {
        // All 11 slots are located by tag, so no id table is passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null,
                null));
    }
    
    private HttpAuthDialogBinding(DataBindingComponent bindingComponent, View root,
                                      Object[] bindings) {
        // Uses the base constructor that maps titleView to slot 10, valueView to 9, captionView to
        // 4, inputView to 8 and searchView to 6. The casts below rely on this mapping.
        super(bindingComponent, root, 1,
              (TextView) bindings[10], 
              (TextView) bindings[9], 
              (TextView) bindings[4], 
              (EditText) bindings[8], 
              (EditText) bindings[6]);
        ((TextView) this.titleView).setTag(null);
        ((TextView) this.valueView).setTag(null);
        ((TextView) this.captionView).setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        // Each local view is cast, stored and has its binding tag cleared. A view of another type
        // in that slot throws ClassCastException here.
        this.firstButtonPanel = (LinearLayoutCompat) bindings[1];
        this.firstButtonPanel.setTag(null);
        this.secondButtonPanel = (LinearLayoutCompat) bindings[2];
        this.secondButtonPanel.setTag(null);
        this.thirdButtonPanel = (TextView) bindings[3];
        this.thirdButtonPanel.setTag(null);
        this.fourthButtonPanel = (TextView) bindings[5];
        this.fourthButtonPanel.setTag(null);
        this.fifthButtonPanel = (TextView) bindings[7];
        this.fifthButtonPanel.setTag(null);
        ((EditText) this.inputView).setTag(null);
        ((EditText) this.searchView).setTag(null);
        // Stores this binding on the root before the first rebind is requested.
        root.setTag(R.id.dataBinding, this);
        // Forces an initial bind. With no theme set, colours are 0 and drawables null.
        invalidateAll();
    }
    
    /**
     * Only fieldId 0 marks the binding dirty. Other property ids return false and cause no rebind.
     */
    private boolean onChangeTheme(ThemeHelper Theme, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Only variable id 1 is accepted. It registers the theme as local field 0 so its change
     * notifications trigger a rebind.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Starts true and is cleared only for an unknown id, so the result tells the caller
        // whether this binding took the variable.
        boolean variableSet = true;
        if (1 == variableId) {
            // A non-ThemeHelper value throws ClassCastException here, before the registration or
            // the flags change. Null is accepted and gives a pass with zero colours and null
            // drawables.
            ThemeHelper theme = (ThemeHelper) variable;
            // Moves local field 0 from the previous theme to this one, so only the current theme's
            // notifications reach onFieldChange.
            updateRegistration(0, theme);
            this.theme = theme;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Tells this binding's own listeners that property 1 changed, and requestRebind then
            // schedules executeBindings.
            notifyPropertyChanged(1);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, since the constructor passed a field count of 1. Any other id
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((ThemeHelper) object, fieldId);
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are swapped out under the lock, so a change arriving mid-bind sets new bits
        // for another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads theme once, so the pass uses a single theme even if setVariable swaps it
        // meanwhile.
        ThemeHelper model = theme;
        Drawable model_editDrawable = null;
        int model_colorTheme = 0;
        int model_colorMainFG = 0;
        Drawable model_dialogBackground = null;
        int model_colorDialogBG = 0;
        Drawable model_inputBackground = null;
        int model_colorInfoFG = 0;
        int model_colorMainBG = 0;

        // A null theme leaves every colour at 0 (transparent) and every drawable null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    // bg_ripple_edge is shared by the title and value views.
                    model_editDrawable = model.getDrawableRes(R.drawable.bg_ripple_edge);
                    model_colorTheme = model.resolveColorAttr(R.attr.colorTheme);
                    model_colorMainFG = model.resolveColorAttr(R.attr.colorMainFG);
                    model_dialogBackground = model.getDrawableRes(R.drawable.bg_dialog);
                    model_colorDialogBG = model.resolveColorAttr(R.attr.colorDialogBG);
                    // bg_dialog_prompt_input is shared by both edit fields.
                    model_inputBackground = model.getDrawableRes(R.drawable.bg_dialog_prompt_input);
                    model_colorInfoFG = model.resolveColorAttr(R.attr.colorInfoFG);
                    model_colorMainBG = model.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        // The mask is tested again, apart from the null check, so a pass with no theme still
        // clears backgrounds and zeroes colours. Flags 0 skip all writes.
        if ((dirtyFlags & 0x3L) != 0) {
            // The title uses the theme accent colour, and the value view uses the main foreground
            // colour.
            ThemeHelper.setBackgroundDrawable((TextView) this.titleView, model_editDrawable);
            ((TextView) this.titleView).setTextColor(model_colorTheme);
            ThemeHelper.setBackgroundDrawable((TextView) this.valueView, model_editDrawable);
            ((TextView) this.valueView).setTextColor(model_colorMainFG);
            ((TextView) this.captionView).setTextColor(model_colorInfoFG);
            ThemeHelper.setBackgroundDrawable(this.firstButtonPanel, model_dialogBackground);
            ThemeHelper.setBackgroundDrawable(this.secondButtonPanel, model_dialogBackground);
            // The three text-view slots all take colorMainFG, the same as the value view and the
            // typed text in both edit fields.
            this.thirdButtonPanel.setTextColor(model_colorMainFG);
            this.fourthButtonPanel.setTextColor(model_colorMainFG);
            this.fifthButtonPanel.setTextColor(model_colorMainFG);
            ThemeHelper.setBackgroundDrawable((EditText) this.inputView, model_inputBackground);
            ((EditText) this.inputView).setTextColor(model_colorMainFG);
            ((EditText) this.inputView).setHintTextColor(model_colorInfoFG);
            ThemeHelper.setBackgroundDrawable((EditText) this.searchView, model_inputBackground);
            ((EditText) this.searchView).setTextColor(model_colorMainFG);
            ((EditText) this.searchView).setHintTextColor(model_colorInfoFG);
            // Background tint lists need API 21. The two panels are tinted differently: the main
            // background for the first, the dialog background for the second.
            if(getBuildSdkInt() >= 21) {
                    this.firstButtonPanel.setBackgroundTintList(ColorStateList.valueOf(model_colorMainBG));
                    this.secondButtonPanel.setBackgroundTintList(ColorStateList.valueOf(model_colorDialogBG));
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including -1 before the constructor's invalidateAll.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assignment replaces a pending 0x1. Nothing is lost, because both bits lead to the
            // same full pass.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
