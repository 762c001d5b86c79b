/*
 * Themes a search bar layout that contains an included layer_list layout, keeping its own views
 * and the included binding on the same theme. The constructor maps 27 slots and passes fifteen
 * views to the second SearchBaseBinding constructor. It keeps eleven more views plus the included
 * binding, and links that binding as a child. Theme updates follow the same dirty-bit path as the
 * other search bindings. invalidateAll, hasPendingBindings and executeBindings also reach into
 * layerListBinding, and executeBindings hands it the same ThemeHelper before running its pending
 * work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

public class SearchBarBinding extends SearchBaseBinding  {
    /**
     * Twenty-seven slots in all, with slot 21 reserved for the included layout's binding.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(27);
    /**
     * Slots 22 to 26 are found by id: tool_bar, profile_icon, find_bar, search_clear and pick_bar,
     * all passed to the base constructor.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        // Says the view in slot 0 contains an include tagged layer_list, inflated from
        // R.layout.layer_list, whose binding goes to slot 21.
        INCLUDES.setIncludes(0, new String[] {"layer_list"}, new int[] {21}, new int[] {R.layout.layer_list});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.tool_bar, 22);
        VIEW_IDS.put(R.id.profile_icon, 23);
        VIEW_IDS.put(R.id.find_bar, 24);
        VIEW_IDS.put(R.id.search_clear, 25);
        VIEW_IDS.put(R.id.pick_bar, 26);
    }
    public long dirtyFlags;
    public final AppCompatImageView arrowIcon;
    public final View dividerView;
    public final View footerDivider;
    public final AppCompatImageView trashIcon;
    public final AppCompatImageView backIcon;
    public final AppCompatImageView searchIcon;
    public final AppCompatImageView pickBackIcon;
    public final View bottomDivider;
    public final AppCompatImageView clearIcon;
    public final TextView hintText;
    public final LinearLayoutCompat rootLayout;
    /**
     * Binding of the included layer_list layout; this binding sets its theme and runs its pending
     * work at the end of executeBindings.
     */
    public final ListFragmentBindingBase layerListBinding;

    public SearchBarBinding(DataBindingComponent bindingComponent, View root) {
        // Both INCLUDES and VIEW_IDS are passed, so slot 21 receives the included binding object
        // instead of a view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, INCLUDES, VIEW_IDS));
    }

    private SearchBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Uses the second base constructor: slot 15, a TextView, is stored in inputField and slot
        // 10, an EditText, in contentLayout, matching the casts used later. Slot 4 becomes
        // rootOverlay, slot 6 listLayout and slot 1 resultsList.
        super(bindingComponent, root, 1,
                (LinearLayoutCompat) bindings[8],
                (LinearLayoutCompat) bindings[24],
                (LinearLayoutCompat) bindings[13],
                (LinearLayoutCompat) bindings[26],
                (TextView) bindings[15],
                (LinearLayoutCompat) bindings[18],
                (LinearLayoutCompat) bindings[16],
                (AppCompatImageView) bindings[17],
                (LinearLayoutCompat) bindings[6],
                (AppCompatImageView) bindings[23],
                (LinearLayoutCompat) bindings[4],
                (LinearLayoutCompat) bindings[25],
                (EditText) bindings[10],
                (LinearLayoutCompat) bindings[1],
                (LinearLayoutCompat) bindings[22]);
        this.dirtyFlags = -1L;
        barLayout.setTag(null);
        this.rootLayout = ((LinearLayoutCompat) bindings[0]);
        rootLayout.setTag(null);
        // Slot 21 holds a binding, not a view, so it is cast to ListFragmentBindingBase and gets
        // no tag reset.
        this.layerListBinding = ((ListFragmentBindingBase) bindings[21]);
        // Links the include as a child of this binding, so its rebind requests are handled through
        // this one.
        setContainedBinding(layerListBinding);
        this.clearIcon = ((AppCompatImageView) bindings[11]);
        clearIcon.setTag(null);
        this.dividerView = ((View) bindings[12]);
        dividerView.setTag(null);
        this.pickBackIcon = ((AppCompatImageView) bindings[14]);
        pickBackIcon.setTag(null);
        this.trashIcon = ((AppCompatImageView) bindings[19]);
        trashIcon.setTag(null);
        this.backIcon = ((AppCompatImageView) bindings[2]);
        backIcon.setTag(null);
        this.bottomDivider = ((View) bindings[20]);
        bottomDivider.setTag(null);
        this.hintText = ((TextView) bindings[3]);
        hintText.setTag(null);
        this.searchIcon = ((AppCompatImageView) bindings[5]);
        searchIcon.setTag(null);
        this.footerDivider = ((View) bindings[7]);
        footerDivider.setTag(null);
        this.arrowIcon = ((AppCompatImageView) bindings[9]);
        arrowIcon.setTag(null);
        bottomLayout.setTag(null);
        ((TextView) inputField).setTag(null);
        suggestionsLayout.setTag(null);
        scanLayout.setTag(null);
        clearButton.setTag(null);
        ((LinearLayoutCompat) listLayout).setTag(null);
        ((LinearLayoutCompat) rootOverlay).setTag(null);
        ((EditText) contentLayout).setTag(null);
        ((LinearLayoutCompat) resultsList).setTag(null);
        // Registers this binding on the root before invalidateAll requests the first rebind.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        if (layerListBinding.hasPendingBindings()) return true;
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        layerListBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeThemeResources((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onChangeThemeResources(ThemeHelper themeResources, int fieldId) {
        // Only fieldId 0 sets the theme bit; other property ids return false and trigger nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 swaps the observed ThemeHelper and marks bit 1; the included binding
        // receives the new theme only later, in executeBindings, not here.
        if (1 == variableId) {
            updateRegistration(0, (ThemeHelper) variable);
            this.themeResources = ((ThemeHelper) variable);
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int ColorMainFG = 0;
        android.graphics.drawable.Drawable DrawableXmark = null;
        int ColorMainBG = 0;
        android.graphics.drawable.Drawable DrawableBgRipple = null;
        android.graphics.drawable.Drawable DrawableGlyphSearch = null;
        android.graphics.drawable.Drawable DrawableBgAddress = null;
        android.graphics.drawable.Drawable DrawableGlyphCircleDashed = null;
        android.graphics.drawable.Drawable DrawableGlyphLeft = null;
        int ColorInfoFG = 0;
        int ColorIconFG = 0;
        ThemeHelper themeResources = this.themeResources;
        android.graphics.drawable.Drawable DrawableGlyphTrash = null;
        int ColorHolder = 0;
        if ((dirtyFlags & 3) != 0) {
            if (themeResources != null) {
                DrawableXmark = themeResources.getDrawableRes(R.drawable.fa_light_xmark);
                ColorMainFG = themeResources.resolveColorAttr(R.attr.colorMainFG);
                DrawableBgRipple = themeResources.getDrawableRes(R.drawable.bg_ripple);
                ColorMainBG = themeResources.resolveColorAttr(R.attr.colorMainBG);
                DrawableGlyphSearch = themeResources.getDrawableRes(R.drawable.fa_light_magnifying_glass);
                DrawableBgAddress = themeResources.getDrawableRes(R.drawable.bg_address_bar);
                DrawableGlyphCircleDashed = themeResources.getDrawableRes(R.drawable.fa_light_circle_dashed);
                DrawableGlyphLeft = themeResources.getDrawableRes(R.drawable.fa_light_arrow_left);
                ColorInfoFG = themeResources.resolveColorAttr(R.attr.colorInfoFG);
                ColorIconFG = themeResources.resolveColorAttr(R.attr.colorIconFG);
                DrawableGlyphTrash = themeResources.getDrawableRes(R.drawable.fa_light_trash_can);
                ColorHolder = themeResources.resolveColorAttr(R.attr.colorHolder);
            }
        }
        if ((dirtyFlags & 3) != 0) {
            ThemeHelper.setBackgroundDrawable(this.barLayout, DrawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new android.graphics.drawable.ColorDrawable(ColorMainBG));
            // Passes the same ThemeHelper, null included, to the included binding so both parts of
            // the layout use one theme; this happens only on dirty passes.
            this.layerListBinding.setTheme(themeResources);
            this.clearIcon.setImageDrawable(DrawableXmark);
            // dividerView, bottomDivider and footerDivider each get their own new ColorDrawable in
            // the holder colour; with a null theme that colour is 0, so they turn transparent.
            ThemeHelper.setBackgroundDrawable(this.dividerView, new android.graphics.drawable.ColorDrawable(ColorHolder));
            // pickBackIcon, backIcon and arrowIcon all get the left-arrow glyph, trashIcon gets the
            // trash glyph and searchIcon gets the search glyph.
            this.pickBackIcon.setImageDrawable(DrawableGlyphLeft);
            this.trashIcon.setImageDrawable(DrawableGlyphTrash);
            this.backIcon.setImageDrawable(DrawableGlyphLeft);
            ThemeHelper.setBackgroundDrawable(this.bottomDivider, new android.graphics.drawable.ColorDrawable(ColorHolder));
            this.hintText.setTextColor(ColorMainFG);
            this.searchIcon.setImageDrawable(DrawableGlyphSearch);
            ThemeHelper.setBackgroundDrawable(this.footerDivider, new android.graphics.drawable.ColorDrawable(ColorHolder));
            this.arrowIcon.setImageDrawable(DrawableGlyphLeft);
            // bg_ripple is applied to seven layouts here and below: barLayout, bottomLayout,
            // suggestionsLayout, scanLayout, listLayout, rootOverlay and resultsList.
            ThemeHelper.setBackgroundDrawable(this.bottomLayout, DrawableBgRipple);
            ((TextView) this.inputField).setTextColor(ColorMainFG);
            ThemeHelper.setBackgroundDrawable(this.suggestionsLayout, DrawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.scanLayout, DrawableBgRipple);
            // clearButton, slot 17, shows the dashed-circle glyph, not the xmark that clearIcon
            // gets.
            this.clearButton.setImageDrawable(DrawableGlyphCircleDashed);
            ThemeHelper.setBackgroundDrawable(((LinearLayoutCompat) this.listLayout), DrawableBgRipple);
            ThemeHelper.setBackgroundDrawable(((LinearLayoutCompat) this.rootOverlay), DrawableBgRipple);
            // contentLayout, the EditText from slot 10, gets the address-bar background plus main
            // text and info hint colours.
            ThemeHelper.setBackgroundDrawable(((EditText) this.contentLayout), DrawableBgAddress);
            ((EditText) this.contentLayout).setTextColor(ColorMainFG);
            ((EditText) this.contentLayout).setHintTextColor(ColorInfoFG);
            ThemeHelper.setBackgroundDrawable(((LinearLayoutCompat) this.resultsList), DrawableBgRipple);
            // Six icons get the icon-foreground tint only on API 21 and up; clearIcon is not
            // tinted here, so it keeps its drawable's colours.
            if (getBuildSdkInt() >= 21) {
                this.pickBackIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
                this.trashIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
                this.backIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
                this.searchIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
                this.arrowIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
                this.clearButton.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
            }
        }
        // Runs outside the dirty check, so the included binding's pending work is applied even
        // when this binding had nothing to do, and after setTheme, so it sees the new theme in the
        // same pass.
        executeBindingsOn(layerListBinding);
    }
}
