/*
 * Applies theme colours and drawables from a ThemeHelper to the browser screen's views, using the
 * Android data binding runtime. The constructors collect views from the inflated tree into a
 * 49-slot array, hand most of them to the base binding and keep ten more as fields here. Setting
 * variable 1, or a change notification with field id 0 from that helper, marks the binding dirty
 * and schedules a rebind. executeBindings then reads every colour and drawable from the helper in
 * one pass and pushes them onto the views. One dirty-flag word, guarded by synchronizing on the
 * binding, is shared by all these paths.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public class BrowserBinding extends BrowserBindingBase {
    
    /**
     * Maps view ids that carry no binding tag to fixed slots 36 to 48 of the bindings array so
     * mapBindings can place those views. The constructor reads these slots by position (for
     * example 38, 40, 41 and 43), so a slot number here must match the index used there.
     */
    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dralatix.neon.R.id.toolbar_top, 36);
        sViewsWithIds.put(com.dralatix.neon.R.id.profile_icon, 37);
        sViewsWithIds.put(com.dralatix.neon.R.id.addr, 38);
        sViewsWithIds.put(com.dralatix.neon.R.id.ssl_info, 39);
        sViewsWithIds.put(com.dralatix.neon.R.id.address_icon, 40);
        sViewsWithIds.put(com.dralatix.neon.R.id.address_text, 41);
        sViewsWithIds.put(com.dralatix.neon.R.id.proxy_icon, 42);
        sViewsWithIds.put(com.dralatix.neon.R.id.canvas, 43);
        sViewsWithIds.put(com.dralatix.neon.R.id.home, 44);
        sViewsWithIds.put(com.dralatix.neon.R.id.sticky, 45);
        sViewsWithIds.put(com.dralatix.neon.R.id.toolbar_btm, 46);
        sViewsWithIds.put(com.dralatix.neon.R.id.love_icon, 47);
        sViewsWithIds.put(com.dralatix.neon.R.id.love_init, 48);
    }
    
    // 0x1: model changed, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    /**
     * Slot 0 of the bindings array, the layout root; each rebind gives it a flat background in the
     * main background colour.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    
    /**
     * Slot 11; each rebind gives it the angle-down icon, and on API 21 and up a main-foreground
     * tint.
     */
    public final AppCompatImageView findNextIcon;
    
    public final AppCompatImageView findCloseIcon;
    
    /**
     * Slot 2; its background is the address-bar drawable from the model.
     */
    public final LinearLayoutCompat addressBar;
    
    public final LinearLayoutCompat stickyBar;
    
    /**
     * Slot 25; its background is a flat colour built from colorProgressBG, not a drawable
     * resource.
     */
    public final View dropView;
    
    public final AppCompatImageView arrowsIcon;
    
    public final AppCompatImageView houseIcon;
    
    public final AppCompatImageView menuIcon;
    
    public final AppCompatImageView findPrevIcon;
    
    /**
     * Public entry point. mapBindings walks the root view's tree and returns a 49-slot array,
     * filling tagged slots and the id slots listed in sViewsWithIds; that array is passed straight
     * to the private constructor.
     */
    public BrowserBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 49,
                null, sViewsWithIds));
    }
    
    private BrowserBinding(DataBindingComponent bindingComponent, View root,
                                      Object[] bindings) {
        // The 1 is the number of observed local fields, which here is the single ThemeHelper
        // watched as local field 0. The remaining arguments are slot casts in the base
        // constructor's parameter order, so reordering either side binds the wrong view or throws
        // ClassCastException at inflation.
        super(bindingComponent, root, 1,
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[38], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[40], 
              (android.widget.TextView) bindings[41], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[23], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[29], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[27], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[30], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[34], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[32], 
              (androidx.constraintlayout.widget.ConstraintLayout) bindings[43], 
              (View) bindings[24], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[5], 
              (com.dralatix.neon.view.EditText) bindings[6], 
              (android.widget.TextView) bindings[7], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[10], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[8], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[12], 
              (androidx.recyclerview.widget.RecyclerView) bindings[19], 
              (androidx.constraintlayout.widget.ConstraintLayout) bindings[44], 
              (com.dralatix.neon.view.NeonView) bindings[18], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[47], 
              (android.widget.ProgressBar) bindings[48], 
              (android.widget.ProgressBar) bindings[17], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[1], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[37], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[14], 
              (View) bindings[15], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[3], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[42], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[4], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[16], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[39], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[45], 
              (androidx.appcompat.widget.AppCompatImageView) bindings[21], 
              (android.widget.TextView) bindings[22], 
              (android.widget.TextView) bindings[33], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[46], 
              (androidx.appcompat.widget.LinearLayoutCompat) bindings[26], 
              (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]);
        // Clears the tags that marked each bound view for mapBindings; once the views are held in
        // fields, those tags are no longer needed.
        this.backButton.setTag(null);
        this.tabHomeButton.setTag(null);
        this.swapButton.setTag(null);
        this.profileButton.setTag(null);
        this.tabMenuButton.setTag(null);
        this.loveButton.setTag(null);
        this.divider.setTag(null);
        this.findInputRow.setTag(null);
        this.findInput.setTag(null);
        this.emptyLabel.setTag(null);
        this.findExtraButton.setTag(null);
        this.findPrevButton.setTag(null);
        this.findNextButton.setTag(null);
        this.recyclerList.setTag(null);
        this.neonView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.findNextIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[11];
        this.findNextIcon.setTag(null);
        this.findCloseIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[13];
        this.findCloseIcon.setTag(null);
        this.addressBar = (androidx.appcompat.widget.LinearLayoutCompat) bindings[2];
        this.addressBar.setTag(null);
        this.stickyBar = (androidx.appcompat.widget.LinearLayoutCompat) bindings[20];
        this.stickyBar.setTag(null);
        this.dropView = (View) bindings[25];
        this.dropView.setTag(null);
        this.arrowsIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[28];
        this.arrowsIcon.setTag(null);
        this.houseIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[31];
        this.houseIcon.setTag(null);
        this.menuIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[35];
        this.menuIcon.setTag(null);
        this.findPrevIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[9];
        this.findPrevIcon.setTag(null);
        this.loadingBar.setTag(null);
        this.thumbnailRow.setTag(null);
        this.findCloseButton.setTag(null);
        this.dividerLine.setTag(null);
        this.actionRow.setTag(null);
        this.tabCountButton.setTag(null);
        this.findBar.setTag(null);
        this.findExtraIcon.setTag(null);
        this.findCount.setTag(null);
        this.tabCount.setTag(null);
        this.bottomRow.setTag(null);
        // Stores this binding on the root view under the dataBinding id, so the binding can later
        // be fetched from that view.
        root.setTag(com.dralatix.neon.R.id.dataBinding, this);
        // Replaces the initial -1 (all bits set) with 0x2 and schedules the first executeBindings.
        // The views are therefore themed even before a model is set; with no model, that first
        // pass applies zero colours and null drawables.
        invalidateAll();
    }
    
    /**
     * Reached through onFieldChange when the observed ThemeHelper reports a change. Only field id
     * 0 sets bit 0x1 and returns true, which makes the runtime schedule a rebind. Any other field
     * id returns false and leaves the flags untouched, so a notification about one property does
     * not re-theme the views.
     */
    private boolean onChangeModel(ThemeHelper Model, int fieldId) {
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
     * Accepts only variable id 1; any other id returns false and changes nothing. The value is
     * cast to ThemeHelper before anything else runs, so a wrong type throws before any state
     * changes. Null is accepted and later yields the zero and null defaults.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            ThemeHelper model = (ThemeHelper) variable;
            // Moves the change listener from the previous model to this one on local field 0, so
            // later notifications reach onFieldChange with localFieldId 0.
            updateRegistration(0, model);
            this.mModel = model;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Tells observers of this binding that variable 1 changed, then schedules
            // executeBindings instead of running it here.
            notifyPropertyChanged(1);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    
    /**
     * Dispatches observer callbacks by local field. 0 is the only registered field, the
     * ThemeHelper, so every other id returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((ThemeHelper) object, fieldId);
        }
        return false;
    }

    /**
     * Runs when a scheduled rebind fires. The flags are copied and zeroed under the lock first, so
     * a change that arrives while views are being updated sets a fresh bit and triggers another
     * pass instead of being lost.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the whole pass uses one model even if setVariable replaces it
        // partway through.
        ThemeHelper model = mModel;
        // Defaults kept when the model is null: colour ints stay 0, which Android treats as fully
        // transparent, and drawables stay null.
        int model_colorMainFG = 0;
        Drawable model_iconAngleDown = null;
        int model_colorMainBG = 0;
        Drawable model_pullBackground = null;
        Drawable model_iconSwap = null;
        Drawable model_progressDrawable = null;
        Drawable model_houseIcon = null;
        Drawable model_iconXmark = null;
        Drawable model_rippleBackground = null;
        int model_colorProgressFG = 0;
        Drawable model_tabCountBackground = null;
        Drawable model_indeterminateBar = null;
        Drawable model_iconMenu = null;
        Drawable model_addressBarBackground = null;
        int model_colorInfoFG = 0;
        int model_colorProgressBG = 0;
        Drawable model_stickyBackground = null;
        Drawable model_dropBackground = null;
        Drawable model_iconAngleUp = null;

        // 0x3 tests both the model-changed bit and the full-rebind bit. Right after setVariable on
        // a fresh binding the flags are 0x2 | 0x1 = 0x3, and a lone theme notification leaves 0x1;
        // both pass. A value of 0 means nothing is pending and skips all work.
        if ((dirtyFlags & 0x3L) != 0) {
                // With no model every lookup is skipped, so the views below receive transparent
                // colours and null drawables rather than throwing.
                if (model != null) {
                    model_colorMainFG = model.resolveColorAttr(com.dralatix.neon.R.attr.colorMainFG);
                    model_iconAngleDown = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_light_angle_down);
                    model_colorMainBG = model.resolveColorAttr(com.dralatix.neon.R.attr.colorMainBG);
                    model_pullBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_pull);
                    model_iconSwap = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_regular_arrow_right_arrow_left);
                    model_progressDrawable = model.getDrawableRes(com.dralatix.neon.R.drawable.di_progress_download_info);
                    model_houseIcon = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_regular_house_blank);
                    model_iconXmark = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_light_xmark);
                    model_rippleBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_ripple);
                    model_colorProgressFG = model.resolveColorAttr(com.dralatix.neon.R.attr.colorProgressFG);
                    model_tabCountBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_tab_count);
                    model_indeterminateBar = model.getDrawableRes(com.dralatix.neon.R.drawable.di_progress_download_init);
                    model_iconMenu = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_regular_bars);
                    model_addressBarBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_address_bar);
                    model_colorInfoFG = model.resolveColorAttr(com.dralatix.neon.R.attr.colorInfoFG);
                    model_colorProgressBG = model.resolveColorAttr(com.dralatix.neon.R.attr.colorProgressBG);
                    model_stickyBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_sticky);
                    model_dropBackground = model.getDrawableRes(com.dralatix.neon.R.drawable.bg_drop);
                    model_iconAngleUp = model.getDrawableRes(com.dralatix.neon.R.drawable.fa_light_angle_up);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Each flat colour is wrapped in a new ColorDrawable per view, so no two views share
            // one colour drawable. The single ripple drawable object read from the model above is
            // passed to several views.
            ThemeHelper.setBackgroundDrawable(this.backButton, new ColorDrawable(model_colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.tabHomeButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.swapButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.profileButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.tabMenuButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.loveButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.divider, model_dropBackground);
            ThemeHelper.setBackgroundDrawable(this.findInputRow, new ColorDrawable(model_colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.findInput, new ColorDrawable(model_colorMainBG));
            // Text colours are set directly from the resolved ints, with no drawable wrapper.
            this.findInput.setTextColor(model_colorMainFG);
            this.emptyLabel.setTextColor(model_colorInfoFG);
            ThemeHelper.setBackgroundDrawable(this.findExtraButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.findPrevButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.findNextButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.recyclerList, new ColorDrawable(model_colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.neonView, new ColorDrawable(model_colorMainBG));
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new ColorDrawable(model_colorMainBG));
            // Icon images are replaced on every pass; a null model clears them.
            this.findNextIcon.setImageDrawable(model_iconAngleDown);
            this.findCloseIcon.setImageDrawable(model_iconXmark);
            ThemeHelper.setBackgroundDrawable(this.addressBar, model_addressBarBackground);
            ThemeHelper.setBackgroundDrawable(this.stickyBar, model_stickyBackground);
            ThemeHelper.setBackgroundDrawable(this.dropView, new ColorDrawable(model_colorProgressBG));
            this.arrowsIcon.setImageDrawable(model_iconSwap);
            this.houseIcon.setImageDrawable(model_houseIcon);
            this.menuIcon.setImageDrawable(model_iconMenu);
            this.findPrevIcon.setImageDrawable(model_iconAngleUp);
            // The loading bar gets separate model drawables for its indeterminate and determinate
            // modes.
            this.loadingBar.setIndeterminateDrawable(model_indeterminateBar);
            this.loadingBar.setProgressDrawable(model_progressDrawable);
            ThemeHelper.setBackgroundDrawable(this.thumbnailRow, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.findCloseButton, new ColorDrawable(model_colorProgressBG));
            ThemeHelper.setBackgroundDrawable(this.dividerLine, new ColorDrawable(model_colorProgressFG));
            ThemeHelper.setBackgroundDrawable(this.actionRow, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.tabCountButton, model_rippleBackground);
            ThemeHelper.setBackgroundDrawable(this.findBar, model_pullBackground);
            this.findCount.setTextColor(model_colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.tabCount, model_tabCountBackground);
            this.tabCount.setTextColor(model_colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.bottomRow, new ColorDrawable(model_colorMainBG));
            // Tint lists need API 21. Below that, these icons and findBar keep their untinted
            // drawables.
            if(getBuildSdkInt() >= 21) {
                    this.findNextIcon.setImageTintList(ColorStateList.valueOf(model_colorMainFG));
                    this.findCloseIcon.setImageTintList(ColorStateList.valueOf(model_colorMainFG));
                    this.findPrevIcon.setImageTintList(ColorStateList.valueOf(model_colorMainFG));
                    // findBar's pull background is tinted with the main background colour, not
                    // the foreground.
                    this.findBar.setBackgroundTintList(ColorStateList.valueOf(model_colorMainBG));
                    this.findExtraIcon.setImageTintList(ColorStateList.valueOf(model_colorMainFG));
            }
        }
    }

    /**
     * True while any dirty bit is set. executeBindings clears all bits at once, so this turns
     * false only after a full pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Overwrites the flags with 0x2 rather than ORing it in, which drops a pending 0x1. That loses
     * nothing, because the 0x3 mask treats both bits the same.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
