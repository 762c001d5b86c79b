/*
 * Applies a ThemeHelper to a seven-slot profiles menu. The header, settings row, list area, title
 * and gear icon are kept here, while a recycler view and another row go to AppsBindingBase.
 * setVariable with id 1 registers the theme as local field 0 and sets bit 0. A change notification
 * for property 0 sets the same bit, and invalidateAll sets bit 1. Each path ends in requestRebind,
 * and executeBindings resolves seven theme values once and writes them to the five local views.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

/**
 * Binds the profiles panel's header, settings row, list area and gear icon to the theme.
 */
public class ProfileMenuBinding extends AppsBindingBase {
  /**
   * Slots 5 (settings) and 6 (list) are found by id; the rest come from tags.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * Slot 0 gets bg_menu, tinted with colorMainBG.
   */
  public final LinearLayoutCompat headerBox;
  
  /**
   * Slot 2 gets a flat ColorDrawable and no tint.
   */
  public final LinearLayoutCompat listBox;
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  /**
   * Slot 1 gets bg_menu, tinted with colorDialogBG.
   */
  public final LinearLayoutCompat settingsBox;
  
  public final TextView titleText;
  
  /**
   * Slot 4 shows fa_solid_gear, tinted with colorInfoFG on API 21 and later.
   */
  public final AppCompatImageView gearIcon;
  
  public ProfileMenuBinding(DataBindingComponent bindingComponent, View root) {
    // 7 slots: 0 to 4 are tagged and 5 to 6 come from the id map.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }
  
  private ProfileMenuBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // The recycler view (slot 6) and settings row (slot 5) go to the base. Both were found by id,
    // so they have no tags to clear.
    super(bindingComponent, root, 1, (RecyclerView)objects[6], (LinearLayoutCompat)objects[5]);
    // Each slot is cast and has its binding tag cleared. A view of another type in a slot throws
    // ClassCastException here.
    this.headerBox = (LinearLayoutCompat)objects[0];
    this.headerBox.setTag(null);
    this.settingsBox = (LinearLayoutCompat)objects[1];
    this.settingsBox.setTag(null);
    this.listBox = (LinearLayoutCompat)objects[2];
    this.listBox.setTag(null);
    this.titleText = (TextView)objects[3];
    this.titleText.setTag(null);
    this.gearIcon = (AppCompatImageView)objects[4];
    this.gearIcon.setTag(null);
    // Lets a later lookup on the root return this binding.
    root.setTag(R.id.dataBinding, this);
    // Sets bit 1 so the first pass applies the theme.
    invalidateAll();
  }
  
  @Override
  public void executeBindings() {
    long flags;
    // Snapshot and clear under one lock, so a flag raised during the pass is kept.
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    // The theme is read once, so the pass uses one object even if setVariable replaces it
    // meanwhile.
    ThemeHelper themeHelper = this.theme;
    Drawable drawable = null;
    // headerColor gets its value before the branch because the list area always uses it. With no
    // theme it stays 0, giving a fully transparent ColorDrawable.
    int headerColor = 0;
    // Either bit leads to the same full pass.
    long l1 = flags & 0x3L;
    // These are declared without values. Java's definite-assignment rule is still met, because the
    // else branch sets each one.
    int infoColor;
    Drawable gearDrawable;
    int textColor;
    int dialogColor;
    int mainColor;
    // Without a theme, views still update: null drawables, and colour 0 for text and for the
    // list's ColorDrawable.
    if (l1 != 0L && themeHelper != null) {
      headerColor = themeHelper.resolveColorAttr(R.attr.colorMenuHeader);
      drawable = themeHelper.getDrawableRes(R.drawable.bg_menu);
      infoColor = themeHelper.resolveColorAttr(R.attr.colorInfoFG);
      gearDrawable = themeHelper.getDrawableRes(R.drawable.fa_solid_gear);
      textColor = themeHelper.resolveColorAttr(R.attr.colorMainFG);
      dialogColor = themeHelper.resolveColorAttr(R.attr.colorDialogBG);
      mainColor = themeHelper.resolveColorAttr(R.attr.colorMainBG);
    } else {
      gearDrawable = null;
      infoColor = 0;
      textColor = 0;
      dialogColor = 0;
      mainColor = 0;
    } 
    if (l1 != 0L) {
      // Header and settings share bg_menu and differ only by tint: colorMainBG on the header,
      // colorDialogBG on the settings row.
      ThemeHelper.setBackgroundDrawable(this.headerBox, drawable);
      ThemeHelper.setBackgroundDrawable(this.settingsBox, drawable);
      // The list area gets a plain colour from colorMenuHeader, not the menu drawable, so it is
      // not tinted below.
      ThemeHelper.setBackgroundDrawable(this.listBox, new ColorDrawable(headerColor));
      this.titleText.setTextColor(textColor);
      // With no theme, gearDrawable is null, so the icon is cleared rather than kept.
      this.gearIcon.setImageDrawable(gearDrawable);
      // The tints, including the gear icon's colorInfoFG, need API 21. Below it, the gear keeps
      // its drawable colours.
      if (Build.VERSION.SDK_INT >= 21) {
        // ColorStateList.valueOf holds a single colour, so for example the header's bg_menu is
        // recoloured with colorMainBG in every view state.
        this.headerBox.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        this.settingsBox.setBackgroundTintList(ColorStateList.valueOf(dialogColor));
        this.gearIcon.setImageTintList(ColorStateList.valueOf(infoColor));
      } 
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit counts, including -1 before the constructor's invalidateAll.
      return (this.dirtyFlags != 0L) ? true : false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, so a pending bit 0 is dropped. Nothing is lost, since either bit
      // runs the same full pass.
      this.dirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the theme; other slots are ignored.
    if (localFieldId != 0)
      return false; 
    // Only fieldId 0 triggers a rebind.
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1;
        // Returning from inside the synchronized block still releases the lock.
        return true;
      } 
    } 
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Id 1 is the theme variable; other ids return false.
    if (1 == variableId) {
      // A non-ThemeHelper value throws ClassCastException before anything changes. Null clears the
      // theme, and the next pass writes zero colours and null drawables.
      ThemeHelper themeHelper = (ThemeHelper)variable;
      // Slot 0 registration routes theme changes to onFieldChange.
      updateRegistration(0, themeHelper);
      this.theme = themeHelper;
      synchronized (this) {
        this.dirtyFlags |= 0x1;
      } 
      // Tells listeners of this binding that property 1 changed, and requestRebind then schedules
      // executeBindings.
      notifyPropertyChanged(1);
      requestRebind();
      return true;
    } 
    return false;
  }
  
  static {
    // Filled at class load, before any constructor passes the table to mapBindings.
    sViewsWithIds.put(R.id.profiles_settings, 5);
    sViewsWithIds.put(R.id.profiles_list, 6);
  }
}
