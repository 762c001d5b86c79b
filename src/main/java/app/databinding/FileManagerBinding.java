/*
 * Themes a file manager screen. Each rebind resolves colours and icon drawables from the
 * ThemeHelper and sets backgrounds, icon images, tints and text colours on the toolbar, search and
 * list rows. It then passes the theme to an included layer_list binding and runs that child's
 * bindings. The child is linked at construction through mContainingBinding, and invalidateAll and
 * hasPendingBindings also reach it, so parent and child are refreshed and polled together. Theme
 * changes arrive through setThemeModel or through field callbacks with id 0, both of which set
 * dirty bit 0.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class FileManagerBinding extends FormBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // There are 31 slots, indexes 0 to 30. The layout at slot 0 includes layer_list, whose
        // binding lands in slot 25.
        INCLUDES = new ViewDataBinding.IncludedLayouts(31);
        INCLUDES.setIncludes(0, new String[]{"layer_list"}, new int[]{25}, new int[]{R.layout.layer_list});
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slots 26 to 30 are filled by looking up these view ids.
        VIEWS_WITH_IDS.put(R.id.tool_bar, 26);
        VIEWS_WITH_IDS.put(R.id.profile_icon, 27);
        VIEWS_WITH_IDS.put(R.id.find_bar, 28);
        VIEWS_WITH_IDS.put(R.id.search_clear, 29);
        VIEWS_WITH_IDS.put(R.id.pick_bar, 30);
    }


    public final AppCompatImageView iconAdd;
    public final LinearLayoutCompat rootLayout;
    public final View dividerEnd;

    public final AppCompatImageView iconBack;

    public final View dividerBottom;

    public final AppCompatImageView iconClose;

    public final TextView titleText2;
    public final AppCompatImageView iconFolder;

    public final AppCompatImageView iconMore;

    public final AppCompatImageView iconSearch;
    public final AppCompatImageView iconTrash;
    public final AppCompatImageView iconUp;
    public final View dividerTop;

    /**
     * This is the binding of the included layer_list layout; this screen drives its theme and
     * reports its pending state.
     */
    public final ListFragmentBindingBase layerList;
    // Bit 0: theme model changed, bit 1: everything invalidated.
    public long mDirtyFlags = -1L;

    public FileManagerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, INCLUDES, VIEWS_WITH_IDS));
    }

    private FileManagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seventeen mapped views go to the superclass, including all five id-looked-up slots 26 to
        // 30. The inherited fields are cast back to their view types where they are used below.
        super(bindingComponent, root, 1,
                (LinearLayoutCompat) bindings[10],
                (LinearLayoutCompat) bindings[28],
                (LinearLayoutCompat) bindings[6],
                (LinearLayoutCompat) bindings[15],
                (LinearLayoutCompat) bindings[30],
                (TextView) bindings[17],
                (LinearLayoutCompat) bindings[22],
                (LinearLayoutCompat) bindings[20],
                (LinearLayoutCompat) bindings[18],
                (AppCompatImageView) bindings[19],
                (LinearLayoutCompat) bindings[8],
                (AppCompatImageView) bindings[27],
                (LinearLayoutCompat) bindings[4],
                (LinearLayoutCompat) bindings[29],
                (EditText) bindings[12],
                (LinearLayoutCompat) bindings[1],
                (LinearLayoutCompat) bindings[26]);
        ((LinearLayoutCompat) this.searchBar).setTag(null);
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 25 holds the binding that mapBindings created for the include rather than a View,
        // hence the cast to ListFragmentBindingBase.
        this.layerList = (ListFragmentBindingBase) bindings[25];
        // Setting mContainingBinding links the child to this binding so that its rebind requests
        // go through the parent. The null check skips the link when the slot is empty.
        if (this.layerList != null) {
            this.layerList.mContainingBinding = this;
        }
        this.iconBack = (AppCompatImageView) bindings[11];
        this.iconBack.setTag(null);
        this.iconClose = (AppCompatImageView) bindings[13];
        this.iconClose.setTag(null);
        this.dividerTop = (View) bindings[14];
        this.dividerTop.setTag(null);
        this.iconMore = (AppCompatImageView) bindings[16];
        this.iconMore.setTag(null);
        this.iconUp = (AppCompatImageView) bindings[2];
        this.iconUp.setTag(null);
        this.iconFolder = (AppCompatImageView) bindings[21];
        this.iconFolder.setTag(null);
        this.iconTrash = (AppCompatImageView) bindings[23];
        this.iconTrash.setTag(null);
        this.dividerBottom = (View) bindings[24];
        this.dividerBottom.setTag(null);
        this.titleText2 = (TextView) bindings[3];
        this.titleText2.setTag(null);
        this.iconSearch = (AppCompatImageView) bindings[5];
        this.iconSearch.setTag(null);
        this.iconAdd = (AppCompatImageView) bindings[7];
        this.iconAdd.setTag(null);
        this.dividerEnd = (View) bindings[9];
        this.dividerEnd.setTag(null);
        ((AppCompatImageView) this.tabBar).setTag(null);
        ((LinearLayoutCompat) this.listPanel).setTag(null);
        ((LinearLayoutCompat) this.titleText).setTag(null);
        ((LinearLayoutCompat) this.toolsBar).setTag(null);
        this.actionBar.setTag(null);
        ((LinearLayoutCompat) this.inputRow).setTag(null);
        this.logo.setTag(null);
        ((LinearLayoutCompat) this.hintView).setTag(null);
        ((LinearLayoutCompat) this.extraRow).setTag(null);
        this.input.setTag(null);
        ((LinearLayoutCompat) this.sideRow).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets bit 1, invalidates the child as well, and schedules the first full pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ThemeHelper theme = this.themeModel;
        int mainFGAttrColor = 0;
        int iconFGAttrColor = 0;
        int holderAttrColor = 0;
        int infoFGAttrColor = 0;
        Drawable arrowLeftIconRes = null;
        Drawable closeIconRes = null;
        Drawable folderArrowUpIconRes = null;
        Drawable trashCanIconRes = null;
        Drawable magnifyingGlassIconRes = null;
        Drawable folderPlusIconRes = null;
        Drawable bgRippleRes = null;
        int mainBGAttrColor = 0;
        Drawable circleDashedIconRes = null;
        Drawable bgAddressBarRes = null;
        // All fourteen themed values, five colours and nine drawables, are resolved once here and
        // reused below. Without a theme every drawable stays null and every colour stays 0, and
        // the apply block still writes those values when bit 0 or 1 is set.
        if ((dirtyFlags & 3L) != 0L && theme != null) {
            mainFGAttrColor = theme.resolveColorAttr(R.attr.colorMainFG);
            circleDashedIconRes = theme.getDrawableRes(R.drawable.fa_light_circle_dashed);
            arrowLeftIconRes = theme.getDrawableRes(R.drawable.fa_light_arrow_left);

            iconFGAttrColor = theme.resolveColorAttr(R.attr.colorIconFG);
            folderArrowUpIconRes = theme.getDrawableRes(R.drawable.fa_light_folder_arrow_up);
            trashCanIconRes = theme.getDrawableRes(R.drawable.fa_light_trash_can);
            mainBGAttrColor = theme.resolveColorAttr(R.attr.colorMainBG);
            magnifyingGlassIconRes = theme.getDrawableRes(R.drawable.fa_light_magnifying_glass);
            closeIconRes = theme.getDrawableRes(R.drawable.fa_light_xmark);
            bgRippleRes = theme.getDrawableRes(R.drawable.bg_ripple);
            holderAttrColor = theme.resolveColorAttr(R.attr.colorHolder);
            folderPlusIconRes = theme.getDrawableRes(R.drawable.fa_light_folder_plus);
            bgAddressBarRes = theme.getDrawableRes(R.drawable.bg_address_bar);

            infoFGAttrColor = theme.resolveColorAttr(R.attr.colorInfoFG);
        }
        // Flags of 1 (model set) or 2 (invalidate all) both give a non-zero result against mask 3.
        // For example, 2 & 3 = 2.
        if ((dirtyFlags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.searchBar, bgRippleRes);
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new ColorDrawable(mainBGAttrColor));
            // The child gets the same theme object, including null, each time this block runs.
            this.layerList.setTheme(theme);
            this.iconBack.setImageDrawable(arrowLeftIconRes);
            this.iconClose.setImageDrawable(closeIconRes);
            // The three dividers share the colorHolder colour as solid ColorDrawables.
            ThemeHelper.setBackgroundDrawable(this.dividerTop, new ColorDrawable(holderAttrColor));
            // iconMore and iconUp are given the same left-arrow drawable as iconBack.
            this.iconMore.setImageDrawable(arrowLeftIconRes);
            this.iconUp.setImageDrawable(arrowLeftIconRes);
            this.iconFolder.setImageDrawable(folderArrowUpIconRes);
            this.iconTrash.setImageDrawable(trashCanIconRes);
            ThemeHelper.setBackgroundDrawable(this.dividerBottom, new ColorDrawable(holderAttrColor));
            this.titleText2.setTextColor(mainFGAttrColor);
            this.iconSearch.setImageDrawable(magnifyingGlassIconRes);
            this.iconAdd.setImageDrawable(folderPlusIconRes);
            ThemeHelper.setBackgroundDrawable(this.dividerEnd, new ColorDrawable(holderAttrColor));
            ThemeHelper.setBackgroundDrawable((AppCompatImageView) this.tabBar, bgRippleRes);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.listPanel, bgRippleRes);
            this.notice.setTextColor(mainFGAttrColor);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.toolsBar, bgRippleRes);
            ThemeHelper.setBackgroundDrawable(this.actionBar, bgRippleRes);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.inputRow, bgRippleRes);
            this.logo.setImageDrawable(circleDashedIconRes);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.hintView, bgRippleRes);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.extraRow, bgRippleRes);
            // The input field takes the address-bar background, the main foreground for its text
            // and the info foreground for its hint.
            ThemeHelper.setBackgroundDrawable(this.input, bgAddressBarRes);
            this.input.setTextColor(mainFGAttrColor);
            this.input.setHintTextColor(infoFGAttrColor);
            ThemeHelper.setBackgroundDrawable((LinearLayoutCompat) this.sideRow, bgRippleRes);
            // Image tints apply only from API 21; eight icons take colorIconFG here.
            if (SDK_INT >= 21) {
                this.iconBack.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));

                this.iconMore.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
                this.iconUp.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
                this.iconFolder.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
                this.iconTrash.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
                this.iconSearch.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
                this.iconAdd.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));

                this.logo.setImageTintList(ColorStateList.valueOf(iconFGAttrColor));
            }
        }
        // This runs outside the dirty check, so the child processes its own pending changes on
        // every pass of this binding, even when the parent had nothing to apply.
        this.layerList.executeBindingsInternal();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Reports pending work when either this binding's flags or the child's are non-zero. Its
        // own flags are checked first, under the lock.
        return this.layerList.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        // The child is invalidated too, so a full refresh also redoes the child's own bindings.
        this.layerList.invalidateAll();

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

    /**
     * Only field id 0 on the registered model sets bit 0 and returns true; other ids are ignored.
     */
    private boolean themeModelOnFieldChange(ThemeHelper themeModel, int fieldId) {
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
        // Variable id 1 is the theme model; any other id returns false so the caller knows the
        // value was not taken.
        if (1 == variableId) {
            setThemeModel((ThemeHelper) variableValue);
        } else {
            dataSet = false;
        }
        return dataSet;
    }

    public void setThemeModel(ThemeHelper Model) {
        // Registering at local field 0 routes the model's change callbacks to onFieldChange case
        // 0. It runs before the field is stored and the flag is set, and requestRebind then
        // schedules executeBindings.
        updateRegistration(0, Model);
        this.themeModel = Model;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

}
