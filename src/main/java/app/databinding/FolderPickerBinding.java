/*
 * Themes a folder picker dialog. Each rebind resolves five colours and ten drawables from the
 * ThemeHelper and applies them as backgrounds, text and hint colours and icon images, plus tints
 * from API 21, across the input fields, rows, icons and labels. The theme model enters through
 * setVariable or setThemeModel, which register it at local field 0, set dirty bit 0 and request a
 * rebind; callbacks with field id 0 set the same bit. executeBindings reads and clears the flags
 * under the lock, so a change that arrives mid-pass waits for the next one.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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
import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

public class FolderPickerBinding extends FormBinding {

    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.___E, 26);
        VIEWS_WITH_IDS.put(R.id.___C, 27);
        VIEWS_WITH_IDS.put(R.id.ndui, 28);
        // There are thirty slots, indexes 0 to 29. These four ids fill slots 26 to 29 by view
        // lookup.
        VIEWS_WITH_IDS.put(R.id.none, 29);
    }

    /**
     * Comes from slot 1, not from the outermost view in slot 0, which only has its tag cleared.
     */
    public final LinearLayoutCompat rootLayout;
    public final TextView titleText3;
    public final TextView hintText;
    public final TextView subtitleText;
    public final AppCompatImageView iconBack;
    public final AppCompatImageView iconClear;

    public final TextView labelOne;
    public final TextView labelTwo;
    public final AppCompatImageView iconTrash;

    public final AppCompatImageView iconAdd;

    public final LinearLayoutCompat folderRow;
    public final AppCompatImageView iconFolder;
    // Bit 0: theme model changed, bit 1: everything invalidated.
    public long mDirtyFlags = -1L;

    public FolderPickerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, null, VIEWS_WITH_IDS));
    }

    private FolderPickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seventeen mapped views go to the superclass. Its fields are cast back to TextView,
        // EditText or RecyclerView below to reach view-specific setters.
        super(bindingComponent, root, 1,
                (LinearLayoutCompat) bindings[27],
                (LinearLayoutCompat) bindings[26],
                (LinearLayoutCompat) bindings[14],
                (EditText) bindings[9],
                (LinearLayoutCompat) bindings[4],
                (TextView) bindings[25],
                (TextView) bindings[24],
                (TextView) bindings[13],
                (TextView) bindings[16],
                (RecyclerView) bindings[21],
                (EditText) bindings[7],
                (LinearLayoutCompat) bindings[17],
                (ConstraintLayout) bindings[28],
                (EditText) bindings[20],
                (AppCompatImageView) bindings[18],
                (LinearLayoutCompat) bindings[29],
                (LinearLayoutCompat) bindings[11]);
        ((TextView) this.tabBar).setTag(null);
        // Clears the tags on the mapped views now that mapBindings has placed them in the array.
        this.input.setTag(null);
        ((EditText) this.listPanel).setTag(null);
        ((TextView) this.titleText).setTag(null);
        ((TextView) this.notice).setTag(null);
        ((TextView) this.sideRow).setTag(null);
        ((TextView) this.tabBar).setTag(null);
        ((RecyclerView) this.toolsBar).setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.rootLayout = (LinearLayoutCompat) bindings[1];
        this.rootLayout.setTag(null);
        this.titleText3 = (TextView) bindings[10];
        this.titleText3.setTag(null);
        this.iconBack = (AppCompatImageView) bindings[12];
        this.iconBack.setTag(null);
        this.iconClear = (AppCompatImageView) bindings[15];
        this.iconClear.setTag(null);
        this.iconAdd = (AppCompatImageView) bindings[19];
        this.iconAdd.setTag(null);
        this.folderRow = (LinearLayoutCompat) bindings[2];
        this.folderRow.setTag(null);
        this.iconFolder = (AppCompatImageView) bindings[22];
        this.iconFolder.setTag(null);
        this.hintText = (TextView) bindings[23];
        this.hintText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.iconTrash = (AppCompatImageView) bindings[5];
        this.iconTrash.setTag(null);
        this.labelOne = (TextView) bindings[6];
        this.labelOne.setTag(null);
        this.labelTwo = (TextView) bindings[8];
        this.labelTwo.setTag(null);
        ((EditText) this.searchBar).setTag(null);
        this.footer.setTag(null);
        ((EditText) this.listPanel).setTag(null);
        this.logo.setTag(null);
        this.actionBar.setTag(null);
        // Lets the binding be looked up from the root view.
        root.setTag(R.id.dataBinding, this);
        // Sets bit 1 and schedules the first pass, which themes every view.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Drawable folderIconRes;
        ThemeHelper theme = this.themeModel;
        int themeAttrColor = 0;
        int dialogBGAttrColor = 0;
        int mainBGAttrColor = 0;
        int infoFGAttrColor = 0;
        Drawable bgDialogRes = null;
        int mainFGAttrColor = 0;
        Drawable folderOpenIconRes = null;
        Drawable bgRippleRes = null;
        Drawable bgDialogPromptInputRes = null;
        Drawable arrowLeftIconRes = null;
        Drawable trashCanIconRes = null;
        Drawable bgScrollRes = null;
        Drawable bgRippleEdgeRes = null;
        Drawable folderPlusIconRes = null;
        // Mask 3 enters on bit 0 (model set or changed) or bit 1 (invalidate all); for example,
        // flags 1 give 1 & 3 = 1. Without a theme all ten drawables stay null and all five colours
        // stay 0.
        if ((dirtyFlags & 3L) != 0L && theme != null) {
            bgScrollRes = theme.getDrawableRes(R.drawable.bg_scroll);
            themeAttrColor = theme.resolveColorAttr(R.attr.colorTheme);
            mainFGAttrColor = theme.resolveColorAttr(R.attr.colorMainFG);
            bgDialogRes = theme.getDrawableRes(R.drawable.bg_dialog);
            folderOpenIconRes = theme.getDrawableRes(R.drawable.fa_thin_folder_open);
            bgDialogPromptInputRes = theme.getDrawableRes(R.drawable.bg_dialog_prompt_input);
            arrowLeftIconRes = theme.getDrawableRes(R.drawable.fa_light_arrow_left);
            trashCanIconRes = theme.getDrawableRes(R.drawable.fa_light_trash_can);
            mainBGAttrColor = theme.resolveColorAttr(R.attr.colorMainBG);
            bgRippleEdgeRes = theme.getDrawableRes(R.drawable.bg_ripple_edge);
            folderPlusIconRes = theme.getDrawableRes(R.drawable.fa_solid_folder_plus);
            bgRippleRes = theme.getDrawableRes(R.drawable.bg_ripple);
            dialogBGAttrColor = theme.resolveColorAttr(R.attr.colorDialogBG);
            infoFGAttrColor = theme.resolveColorAttr(R.attr.colorInfoFG);

            folderIconRes = theme.getDrawableRes(R.drawable.fa_solid_folder);
        } else {
            // The else branch gives folderIconRes a value because it has no initializer, and Java
            // requires it to be definitely assigned before iconBack reads it.
            folderIconRes = null;
        }
        if ((dirtyFlags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable((TextView) this.tabBar, bgRippleRes);
            ThemeHelper.setBackgroundDrawable(this.input, bgDialogPromptInputRes);
            this.input.setTextColor(mainFGAttrColor);
            this.input.setHintTextColor(infoFGAttrColor);
            // listPanel gets a ripple background here, but the prompt-input background set on the
            // same view later in this block replaces it.
            ThemeHelper.setBackgroundDrawable((EditText) this.listPanel, bgRippleRes);
            // titleText and notice share the edge ripple background; titleText is coloured with
            // colorTheme and notice with the main foreground.
            ThemeHelper.setBackgroundDrawable((TextView) this.titleText, bgRippleEdgeRes);
            ((TextView) this.titleText).setTextColor(themeAttrColor);
            ThemeHelper.setBackgroundDrawable((TextView) this.notice, bgRippleEdgeRes);
            ((TextView) this.notice).setTextColor(mainFGAttrColor);
            ((TextView) this.sideRow).setTextColor(mainFGAttrColor);
            ((TextView) this.tabBar).setTextColor(mainFGAttrColor);
            ThemeHelper.setBackgroundDrawable((RecyclerView) this.toolsBar, bgScrollRes);
            // rootLayout and folderRow both use bg_dialog. From API 21 they are tinted with the
            // main and dialog background colours respectively, so the two can differ.
            ThemeHelper.setBackgroundDrawable(this.rootLayout, bgDialogRes);
            this.titleText3.setTextColor(mainFGAttrColor);
            // iconBack shows the solid folder icon and iconClear shows the left arrow.
            this.iconBack.setImageDrawable(folderIconRes);
            this.iconClear.setImageDrawable(arrowLeftIconRes);
            this.iconAdd.setImageDrawable(folderPlusIconRes);
            ThemeHelper.setBackgroundDrawable(this.folderRow, bgDialogRes);
            this.iconFolder.setImageDrawable(folderOpenIconRes);
            // hintText uses the info foreground colour, the same colour as the hints of the
            // editable fields.
            this.hintText.setTextColor(infoFGAttrColor);
            this.subtitleText.setTextColor(mainFGAttrColor);
            this.iconTrash.setImageDrawable(trashCanIconRes);
            this.labelOne.setTextColor(mainFGAttrColor);
            this.labelTwo.setTextColor(mainFGAttrColor);
            // searchBar is styled like input: prompt-input background, main text colour and info
            // hint colour.
            ThemeHelper.setBackgroundDrawable((EditText) this.searchBar, bgDialogPromptInputRes);
            ((EditText) this.searchBar).setTextColor(mainFGAttrColor);
            ((EditText) this.searchBar).setHintTextColor(infoFGAttrColor);
            ThemeHelper.setBackgroundDrawable(this.footer, bgRippleRes);
            ThemeHelper.setBackgroundDrawable((EditText) this.listPanel, bgDialogPromptInputRes);
            ((EditText) this.listPanel).setTextColor(mainFGAttrColor);
            ThemeHelper.setBackgroundDrawable(this.actionBar, bgDialogPromptInputRes);
            // Background and image tint setters exist only from API 21; older devices keep the
            // untinted drawables.
            if (SDK_INT >= 21) {
                this.rootLayout.setBackgroundTintList(ColorStateList.valueOf(mainBGAttrColor));
                this.iconBack.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));
                this.iconClear.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));
                this.iconAdd.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));
                this.folderRow.setBackgroundTintList(ColorStateList.valueOf(dialogBGAttrColor));
                this.iconFolder.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));

                this.iconTrash.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));

                this.logo.setImageTintList(ColorStateList.valueOf(mainFGAttrColor));
            }
        }

    }

    @Override
    public boolean hasPendingBindings() {
        // Any non-zero flag counts as pending, including the initial -1 before invalidateAll
        // replaces it.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return themeModelOnFieldChange((ThemeHelper) object, fieldId);
            default:
                return false;
        }
    }

    private boolean themeModelOnFieldChange(ThemeHelper themeModel, int fieldId) {
        // Only field id 0 sets bit 0 and returns true; other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variableValue) {
        boolean dataSet = true;
        // Variable id 1 is the theme model; any other id leaves state unchanged and returns false.
        if (1 == variableId) {
            setThemeModel((ThemeHelper) variableValue);
        } else {
            dataSet = false;
        }

        return dataSet;
    }

    public void setThemeModel(ThemeHelper Model) {
        // Registers the new model at local field 0 before storing it, so its change callbacks
        // reach onFieldChange case 0. notifyPropertyChanged(1) then tells this binding's own
        // observers, and requestRebind schedules the pass.
        updateRegistration(0, Model);
        this.themeModel = Model;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);

        requestRebind();
    }

}
