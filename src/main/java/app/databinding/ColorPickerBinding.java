/*
 * Keeps a color-picker layout in step with a ThemeHelper, repainting its backgrounds, glyphs, text
 * colours and tints from the theme. The constructor maps 29 view slots from the root and passes
 * fifteen of them to the first SearchBaseBinding constructor. It keeps thirteen more as its own
 * fields, then calls invalidateAll. Setting the theme through setVariable, or a change reported by
 * the registered ThemeHelper, ORs bit 1 into dirtyFlags and asks for a rebind. executeBindings
 * later copies and clears the flags under the same lock and repaints every themed view in one
 * pass, so a flag raised during that pass is kept for the next one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import app.widget.ColorPickerView;
import com.dralatix.neon.R;

public class ColorPickerBinding extends SearchBaseBinding {
    /**
     * Maps views found by id to their slot in the array mapBindings fills; for example
     * R.id.color_history lands in slot 19, which the constructor passes on as the base's
     * suggestionsLayout.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.P, 18);
        VIEW_IDS.put(R.id.color_history, 19);
        VIEW_IDS.put(R.id.color_middle, 20);
        VIEW_IDS.put(R.id.color_picker, 21);
        VIEW_IDS.put(R.id.color_return, 22);
        VIEW_IDS.put(R.id.color_backup, 23);
        VIEW_IDS.put(R.id.color_choose, 24);
        VIEW_IDS.put(R.id.H, 25);
        VIEW_IDS.put(R.id.color_back, 26);
        VIEW_IDS.put(R.id.color_delete, 27);
        VIEW_IDS.put(R.id.color_none, 28);
    }
    /**
     * Pending-work bits: 1 means the theme variable changed and 2 means a full invalidate;
     * executeBindings acts when either is set (mask 3). Outside the constructor it is only touched
     * inside synchronized (this) blocks.
     */
    public long dirtyFlags;
    public final AppCompatImageView deleteIcon;
    public final TextView backupText;
    public final View deleteDivider;
    public final AppCompatImageView noneIcon;
    public final AppCompatImageView chooseIcon;
    public final TextView noneText;
    public final TextView chooseText;
    public final AppCompatImageView backIcon;
    public final View middleDivider;
    public final View backupDivider;
    public final LinearLayoutCompat historyLayout;
    public final AppCompatImageView historyIcon;
    public final LinearLayoutCompat pickerLayout;

    public ColorPickerBinding(DataBindingComponent bindingComponent, View root) {
        // Allocates slots 0 to 28 and fills them from the layout and the VIEW_IDS lookup; null
        // means no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, null, VIEW_IDS));
    }

    private ColorPickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-object slot, the one setVariable registers the ThemeHelper
        // in. The base stores slot 10 in inputField, slot 9 in rootOverlay and slot 7 in
        // contentLayout, which is why executeBindings casts all three back to ConstraintLayout.
        super(bindingComponent, root, 1,
                (LinearLayoutCompat) bindings[25],
                (LinearLayoutCompat) bindings[18],
                (ConstraintLayout) bindings[10],
                (LinearLayoutCompat) bindings[26],
                (AppCompatImageView) bindings[23],
                (ConstraintLayout) bindings[24],
                (LinearLayoutCompat) bindings[27],
                (ConstraintLayout) bindings[9],
                (LinearLayoutCompat) bindings[19],
                (RecyclerView) bindings[15],
                (LinearLayoutCompat) bindings[20],
                (LinearLayoutCompat) bindings[28],
                (ColorPickerView) bindings[21],
                (ConstraintLayout) bindings[22],
                (ConstraintLayout) bindings[7]);
        // Starts with every bit set; invalidateAll at the end narrows this to 2, so the first
        // executeBindings still repaints everything.
        this.dirtyFlags = -1L;
        ((ConstraintLayout) inputField).setTag(null);
        ((ConstraintLayout) rootOverlay).setTag(null);
        ((RecyclerView) resultsList).setTag(null);
        ((ConstraintLayout) contentLayout).setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        // Slot 0 is cleared but not kept; the slots from 1 to 17 that the base did not take become
        // this class's own fields, each with its tag cleared after mapping.
        this.historyLayout = ((LinearLayoutCompat) bindings[1]);
        historyLayout.setTag(null);
        this.middleDivider = ((View) bindings[11]);
        middleDivider.setTag(null);
        this.backIcon = ((AppCompatImageView) bindings[12]);
        backIcon.setTag(null);
        this.chooseText = ((TextView) bindings[13]);
        chooseText.setTag(null);
        this.deleteIcon = ((AppCompatImageView) bindings[14]);
        deleteIcon.setTag(null);
        this.noneIcon = ((AppCompatImageView) bindings[16]);
        noneIcon.setTag(null);
        this.noneText = ((TextView) bindings[17]);
        noneText.setTag(null);
        this.pickerLayout = ((LinearLayoutCompat) bindings[2]);
        pickerLayout.setTag(null);
        this.backupText = ((TextView) bindings[3]);
        backupText.setTag(null);
        this.historyIcon = ((AppCompatImageView) bindings[4]);
        historyIcon.setTag(null);
        this.backupDivider = ((View) bindings[5]);
        backupDivider.setTag(null);
        this.deleteDivider = ((View) bindings[6]);
        deleteDivider.setTag(null);
        this.chooseIcon = ((AppCompatImageView) bindings[8]);
        chooseIcon.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding so it can be looked up from
        // the view.
        root.setTag(R.id.dataBinding, this);
        // Comes last because it requests the first rebind, and executeBindings dereferences every
        // field assigned above.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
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

    /**
     * Only fieldId 0 marks the theme bit; a change reported with any other property id returns
     * false and causes no repaint.
     */
    private boolean onChangeThemeResources(ThemeHelper themeResources, int fieldId) {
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
        int ColorHolder = 0;
        android.graphics.drawable.Drawable DrawableGlyphPalette = null;
        android.graphics.drawable.Drawable DrawableGlyphLeft = null;
        int ColorDialogBG = 0;
        ThemeHelper themeResources = this.themeResources;
        int ColorInfoFG = 0;
        int ColorMainFG = 0;
        android.graphics.drawable.Drawable DrawableGlyphHistory = null;
        android.graphics.drawable.Drawable DrawableBgDialog = null;
        android.graphics.drawable.Drawable DrawableBgScroll = null;
        int ColorMainBG = 0;
        android.graphics.drawable.Drawable DrawableGlyphTrash = null;
        int ColorIconFG = 0;
        android.graphics.drawable.Drawable DrawableBgColor = null;
        // All colours and drawables are resolved first, so the block below only applies them.
        if ((dirtyFlags & 3) != 0) {
            if (themeResources != null) {
                ColorHolder = themeResources.resolveColorAttr(R.attr.colorHolder);
                DrawableGlyphPalette = themeResources.getDrawableRes(R.drawable.fa_thin_palette);
                DrawableGlyphLeft = themeResources.getDrawableRes(R.drawable.fa_light_arrow_left);
                ColorDialogBG = themeResources.resolveColorAttr(R.attr.colorDialogBG);
                ColorInfoFG = themeResources.resolveColorAttr(R.attr.colorInfoFG);
                ColorMainFG = themeResources.resolveColorAttr(R.attr.colorMainFG);
                DrawableGlyphHistory = themeResources.getDrawableRes(R.drawable.fa_light_clock_rotate_left);
                DrawableBgDialog = themeResources.getDrawableRes(R.drawable.bg_dialog);
                DrawableBgScroll = themeResources.getDrawableRes(R.drawable.bg_scroll);
                ColorMainBG = themeResources.resolveColorAttr(R.attr.colorMainBG);
                DrawableGlyphTrash = themeResources.getDrawableRes(R.drawable.fa_light_trash_can);
                ColorIconFG = themeResources.resolveColorAttr(R.attr.colorIconFG);
                DrawableBgColor = themeResources.getDrawableRes(R.drawable.bg_color_preview);
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // The three base views from slots 10, 9 and 7, plus backupDivider further down, all
            // share the bg_color_preview drawable.
            ThemeHelper.setBackgroundDrawable(((ConstraintLayout) this.inputField), DrawableBgColor);
            ThemeHelper.setBackgroundDrawable(((ConstraintLayout) this.rootOverlay), DrawableBgColor);
            ThemeHelper.setBackgroundDrawable(((ConstraintLayout) this.contentLayout), DrawableBgColor);
            // historyLayout and pickerLayout both take bg_dialog; on API 21 and up their tints
            // below differ, main BG for historyLayout and dialog BG for pickerLayout.
            ThemeHelper.setBackgroundDrawable(this.historyLayout, DrawableBgDialog);
            this.backIcon.setImageDrawable(DrawableGlyphLeft);
            this.chooseText.setTextColor(ColorMainFG);
            // deleteIcon shows the trash glyph and noneIcon the palette glyph, as assigned here.
            this.deleteIcon.setImageDrawable(DrawableGlyphTrash);
            this.noneIcon.setImageDrawable(DrawableGlyphPalette);
            this.noneText.setTextColor(ColorInfoFG);
            ThemeHelper.setBackgroundDrawable(this.pickerLayout, DrawableBgDialog);
            this.backupText.setTextColor(ColorMainFG);
            this.historyIcon.setImageDrawable(DrawableGlyphHistory);
            ThemeHelper.setBackgroundDrawable(this.backupDivider, DrawableBgColor);
            // middleDivider and deleteDivider get no background here, so the tint applies to the
            // background from the layout. chooseIcon gets only a tint, no image. Below API 21
            // none of these change.
            if (getBuildSdkInt() >= 21) {
                // Tints apply over the backgrounds set above or in the layout; the two dividers
                // share the holder colour, so changing colorHolder moves both.
                this.historyLayout.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ColorMainBG));
                this.middleDivider.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ColorHolder));
                this.pickerLayout.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ColorDialogBG));
                this.deleteDivider.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ColorHolder));
                this.chooseIcon.setImageTintList(android.content.res.ColorStateList.valueOf(ColorIconFG));
            }
        }
    }
}
