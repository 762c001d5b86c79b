/*
 * Binds the main screen layout to a theme object: its panels, icons, search field, divider views
 * and an included list layout. The theme comes in through setVariable and is observed at slot 0.
 * Setting it, or any whole-object change to it, marks bit 0x1 and asks for a rebind.
 * executeBindings reads every colour and drawable once, pushes them to the views, hands the same
 * theme to the included binding, and then runs that binding's own pass. invalidateAll and
 * hasPendingBindings also forward to the included binding, so a full refresh or a pending check
 * covers both layouts.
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

import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

import app.theme.ThemeHelper;

public class MainLayoutBinding extends MainLayoutBaseBinding {
  /**
   * Describes the one included layout: inside the subtree of slot 0, R.layout.layer_list fills
   * slot 27 and gets its own binding object.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    // 33 is the total slot count and must match the size passed to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(33);
    sIncludes.setIncludes(0, new String[]{"layer_list"}, new int[]{27}, new int[]{R.layout.layer_list});
    // These five views are found by their id and placed in slots 28 to 32. executeBindings themes
    // none of them.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tool_bar, 28);
    sViewsWithIds.put(R.id.profile_icon, 29);
    sViewsWithIds.put(R.id.find_bar, 30);
    sViewsWithIds.put(R.id.search_clear, 31);
    sViewsWithIds.put(R.id.pick_bar, 32);
  }

  public final LinearLayoutCompat mboundView0;

  /**
   * The included layout's binding. The constructor links it back to this binding, and
   * invalidateAll, hasPendingBindings and executeBindings all call into it.
   */
  public final ListFragmentBindingBase mboundView27;

  public final AppCompatImageView mboundView11;

  public final AppCompatImageView mboundView13;

  /**
   * mboundView9, mboundView14 and mboundView26 are plain Views that only receive a solid
   * colorHolder background.
   */
  public final View mboundView14;

  public final AppCompatImageView mboundView16;

  public final AppCompatImageView mboundView2;

  public final AppCompatImageView mboundView21;

  public final AppCompatImageView mboundView23;

  public final AppCompatImageView mboundView25;

  public final View mboundView26;

  public final TextView mboundView3;

  public final AppCompatImageView mboundView5;

  public final AppCompatImageView mboundView7;

  public final View mboundView9;

  /**
   * Bit 0x1 marks a theme change and 0x2 a full invalidation. The starting value -1 is replaced by
   * 0x2 at the end of the constructor.
   */
  public long mDirtyFlags = -1L;

  public MainLayoutBinding(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 33 slots, using sIncludes for the included layout and sViewsWithIds for
    // the id-only views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
  }

  private MainLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots map to the base constructor's parameters in order: slot 10 becomes root, 30 findBar,
    // 15 panelTop, and so on down to slot 28 for toolBar. So this.root is slot 10, while the
    // outermost container is mboundView0 at slot 0.
    super(bindingComponent, root, 1
        , (LinearLayoutCompat) bindings[10]
        , (LinearLayoutCompat) bindings[30]
        , (LinearLayoutCompat) bindings[15]
        , (LinearLayoutCompat) bindings[32]
        , (TextView) bindings[17]
        , (LinearLayoutCompat) bindings[24]
        , (LinearLayoutCompat) bindings[22]
        , (LinearLayoutCompat) bindings[20]
        , (LinearLayoutCompat) bindings[18]
        , (AppCompatImageView) bindings[19]
        , (LinearLayoutCompat) bindings[8]
        , (AppCompatImageView) bindings[29]
        , (LinearLayoutCompat) bindings[4]
        , (LinearLayoutCompat) bindings[31]
        , (EditText) bindings[12]
        , (LinearLayoutCompat) bindings[6]
        , (LinearLayoutCompat) bindings[1]
        , (LinearLayoutCompat) bindings[28]
        );
    // Clearing each tag after mapBindings has used it frees the view's tag for other code.
    this.root.setTag(null);
    this.mboundView0 = (LinearLayoutCompat) bindings[0];
    this.mboundView0.setTag(null);
    // Slot 27 holds the include's binding object, not a view. invalidateAll at the end of this
    // constructor calls it without a null check, so the slot must be filled.
    this.mboundView27 = (ListFragmentBindingBase) bindings[27];
    if (this.mboundView27 != null) {
      // With this back link set, the library sends the include's rebind requests through this
      // containing binding.
      this.mboundView27.mContainingBinding = this;
    }
    this.mboundView11 = (AppCompatImageView) bindings[11];
    this.mboundView11.setTag(null);
    this.mboundView13 = (AppCompatImageView) bindings[13];
    this.mboundView13.setTag(null);
    this.mboundView14 = (View) bindings[14];
    this.mboundView14.setTag(null);
    this.mboundView16 = (AppCompatImageView) bindings[16];
    this.mboundView16.setTag(null);
    this.mboundView2 = (AppCompatImageView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView21 = (AppCompatImageView) bindings[21];
    this.mboundView21.setTag(null);
    this.mboundView23 = (AppCompatImageView) bindings[23];
    this.mboundView23.setTag(null);
    this.mboundView25 = (AppCompatImageView) bindings[25];
    this.mboundView25.setTag(null);
    this.mboundView26 = (View) bindings[26];
    this.mboundView26.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView5 = (AppCompatImageView) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView7 = (AppCompatImageView) bindings[7];
    this.mboundView7.setTag(null);
    this.mboundView9 = (View) bindings[9];
    this.mboundView9.setTag(null);
    // The views stored by the base class are tagged too and need their binding tags cleared as
    // well.
    this.panelTop.setTag(null);
    this.titleText.setTag(null);
    this.panelPlayback.setTag(null);
    this.panelSearch.setTag(null);
    this.panelQueue.setTag(null);
    this.panelPick.setTag(null);
    this.logoImage.setTag(null);
    this.panelMenu.setTag(null);
    this.panelFooter.setTag(null);
    this.searchInput.setTag(null);
    this.panelAddress.setTag(null);
    this.panelBottom.setTag(null);
    // Storing the binding on the root lets the library return this instance for the same view.
    root.setTag(R.id.dataBinding, this);
    // Must stay last, after mboundView27 is assigned, because invalidateAll calls into the
    // include.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 2L;
    }
    // Invalidating the include as well means a full refresh here repaints it, even though it keeps
    // its own dirty flags.
    this.mboundView27.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the include counts as pending here, so a caller that flushes this binding
    // also flushes the list.
    if (this.mboundView27.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    boolean changed = false;
    // Only slot 0, the theme registered by setVariable, is watched.
    if (localFieldId != 0) {
      return false;
    }
    // Only a whole-object change to the theme (fieldId 0) marks the views dirty. Single-property
    // changes are ignored.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = false;
    if (1 == variableId) {
      // A value that is not a ThemeHelper throws ClassCastException before any state changes. A
      // null passes and later yields zero colours.
      ThemeHelper viewModel = (ThemeHelper) variable;
      updateRegistration(0, viewModel);
      this.mViewModel = viewModel;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(1);
      requestRebind();
      variableSet = true;
    }
    return variableSet;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking and resetting the flags under the lock means a change arriving during the pass is
      // kept for another pass.
      mDirtyFlags = 0;
    }
        ThemeHelper viewModel = mViewModel;
        int colorIconFG = 0;
        Drawable drawableIdPause = null;
        Drawable drawableIdArrowLeft = null;
        Drawable drawableIdTrashCan = null;
        Drawable drawableIdXMark = null;
        Drawable drawableBgRipple = null;
        int colorMainFG = 0;
        Drawable drawableIdCircleDashed = null;
        int colorHolder = 0;
        Drawable drawableIdPlay = null;
        Drawable drawableIdMagnifyingGlass = null;
        Drawable drawableIdPlayPause = null;
        int colorInfoFG = 0;
        int colorMainBG = 0;
        Drawable drawableBgAddressBar = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null theme every colour stays 0 and every drawable null. The
                // ColorDrawable fills built below are then fully transparent rather than absent.
                if (viewModel != null) {
                    colorMainFG = viewModel.resolveColorAttr(R.attr.colorMainFG);
                    drawableIdPause = viewModel.getDrawableRes(R.drawable.fa_light_pause);
                    drawableIdCircleDashed = viewModel.getDrawableRes(R.drawable.fa_light_circle_dashed);
                    drawableIdArrowLeft = viewModel.getDrawableRes(R.drawable.fa_light_arrow_left);
                    colorIconFG = viewModel.resolveColorAttr(R.attr.colorIconFG);
                    drawableIdTrashCan = viewModel.getDrawableRes(R.drawable.fa_light_trash_can);
                    colorMainBG = viewModel.resolveColorAttr(R.attr.colorMainBG);
                    drawableIdMagnifyingGlass = viewModel.getDrawableRes(R.drawable.fa_light_magnifying_glass);
                    drawableIdPlayPause = viewModel.getDrawableRes(R.drawable.fa_light_play_pause);
                    drawableIdXMark = viewModel.getDrawableRes(R.drawable.fa_light_xmark);
                    drawableBgRipple = viewModel.getDrawableRes(R.drawable.bg_ripple);
                    colorHolder = viewModel.resolveColorAttr(R.attr.colorHolder);
                    drawableBgAddressBar = viewModel.getDrawableRes(R.drawable.bg_address_bar);
                    colorInfoFG = viewModel.resolveColorAttr(R.attr.colorInfoFG);
                    drawableIdPlay = viewModel.getDrawableRes(R.drawable.fa_light_play);
                }
        }
        // Example: after invalidateAll the flags are 0x2, and 0x2 & 0x3 is non-zero, so every view
        // below is repainted.
        if ((dirtyFlags & 0x3L) != 0) {

            ThemeHelper.setBackgroundDrawable(this.root, drawableBgRipple);
            // mboundView0 gets a new ColorDrawable on every pass, while this.root, which is slot
            // 10, gets the ripple drawable shared with the other panels.
            ThemeHelper.setBackgroundDrawable(this.mboundView0, new ColorDrawable(colorMainBG));
            // The include receives the same theme object, so both layouts resolve their values
            // from one theme.
            this.mboundView27.setTheme(viewModel);
            // The same arrow drawable instance is given to mboundView11, mboundView16 and
            // mboundView2.
            this.mboundView11.setImageDrawable(drawableIdArrowLeft);
            this.mboundView13.setImageDrawable(drawableIdXMark);
            ThemeHelper.setBackgroundDrawable(this.mboundView14, new ColorDrawable(colorHolder));
            this.mboundView16.setImageDrawable(drawableIdArrowLeft);
            this.mboundView2.setImageDrawable(drawableIdArrowLeft);
            this.mboundView21.setImageDrawable(drawableIdPlay);
            this.mboundView23.setImageDrawable(drawableIdPause);
            this.mboundView25.setImageDrawable(drawableIdTrashCan);
            ThemeHelper.setBackgroundDrawable(this.mboundView26, new ColorDrawable(colorHolder));
            this.mboundView3.setTextColor(colorMainFG);
            this.mboundView5.setImageDrawable(drawableIdMagnifyingGlass);
            this.mboundView7.setImageDrawable(drawableIdPlayPause);
            ThemeHelper.setBackgroundDrawable(this.mboundView9, new ColorDrawable(colorHolder));
            ThemeHelper.setBackgroundDrawable(this.panelTop, drawableBgRipple);
            this.titleText.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.panelPlayback, drawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.panelSearch, drawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.panelQueue, drawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.panelPick, drawableBgRipple);
            this.logoImage.setImageDrawable(drawableIdCircleDashed);
            ThemeHelper.setBackgroundDrawable(this.panelMenu, drawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.panelFooter, drawableBgRipple);
            // The search field's text takes colorMainFG and its hint takes colorInfoFG, so typed
            // text and hint differ whenever the theme gives the two attributes different values.
            ThemeHelper.setBackgroundDrawable(this.searchInput, drawableBgAddressBar);
            this.searchInput.setTextColor(colorMainFG);
            this.searchInput.setHintTextColor(colorInfoFG);
            ThemeHelper.setBackgroundDrawable(this.panelAddress, drawableBgRipple);
            ThemeHelper.setBackgroundDrawable(this.panelBottom, drawableBgRipple);
            // setImageTintList on an ImageView needs API 21, so on older devices the icons and the
            // logo keep their drawables' own colours.
            if(getBuildSdkInt() >= 21) {
                this.mboundView11.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView16.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView2.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView21.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView23.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView25.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView5.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.mboundView7.setImageTintList(ColorStateList.valueOf(colorIconFG));
                this.logoImage.setImageTintList(ColorStateList.valueOf(colorIconFG));
            }
        }
        // This sits outside the dirty-bit test, so the include gets a binding pass every time this
        // binding runs, even when this binding's own flags were clear.
        this.mboundView27.executeBindingsInternal();
  }
}
