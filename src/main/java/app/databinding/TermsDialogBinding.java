/*
 * Applies theme colors and drawables to a terms dialog made of a title, a scroll section, two text
 * sections, a text input, labels, two cards and a checkbox. Ten of those views go to the
 * superclass and are cast back here when used, while the two cards are fields of this class.
 * setVariable and onFieldChange record changes as dirty bits and request a rebind. executeBindings
 * clears the bits under the lock and restyles every view in one pass.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

public class TermsDialogBinding extends FragmentBaseBinding {
  /**
   * Only the views with ids body_empty and agree are placed by id, into slots 11 and 12. The other
   * slots of the thirteen-entry array come from binding tags.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  public final LinearLayoutCompat firstCard;
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public final LinearLayoutCompat secondCard;
  
  public TermsDialogBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
  }
  
  private TermsDialogBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // Argument order matters: the superclass gets slots 12, 5, 4, 11, 10, 9, 6, 3, 8 and 7. The
    // setTag casts assume those same types, so a layout change to any of them throws
    // ClassCastException.
    super(bindingComponent, root, 1, (LinearLayoutCompat)objects[12], (TextView)objects[5], (ScrollView)objects[4], (View)objects[11], (TextView)objects[10], (TextView)objects[9], (EditText)objects[6], (TextView)objects[3], (TextView)objects[8], (CheckBox)objects[7]);
    ((TextView)this.titleText).setTag(null);
    ((ScrollView)this.sectionOne).setTag(null);
    ((TextView)this.sectionThree).setTag(null);
    ((TextView)this.sectionFour).setTag(null);
    ((EditText)this.header).setTag(null);
    ((TextView)this.footerLabel).setTag(null);
    ((LinearLayoutCompat)objects[0]).setTag(null);
    this.firstCard = (LinearLayoutCompat)objects[1];
    this.firstCard.setTag(null);
    this.secondCard = (LinearLayoutCompat)objects[2];
    this.secondCard.setTag(null);
    ((TextView)this.footer).setTag(null);
    ((CheckBox)this.list).setTag(null);
    // Tagging the root and calling invalidateAll leaves bit 1 set, so the first pass styles every
    // view even before a theme arrives.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }
  
  @Override
  public void executeBindings() {
    long flags;
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    ThemeHelper themeHelper = this.theme;
    // These three keep their defaults when no theme is set. The other values get defaults in the
    // else branch.
    Drawable rippleBackground = null;
    Drawable scrollBackground = null;
    int infoColor = 0;
    long themeChanged = flags & 0x3L;
    Drawable dialogBackground;
    Drawable inputBackground;
    int mainFgColor;
    int themeColor;
    int mainBgColor;
    int dialogBgColor;
    // Values come from the theme only when a change is pending and a theme is set. Otherwise
    // drawables become null and colors 0, which clears backgrounds and makes text transparent.
    if (themeChanged != 0L && themeHelper != null) {
      rippleBackground = themeHelper.getDrawableRes(R.drawable.bg_ripple_edge);
      scrollBackground = themeHelper.getDrawableRes(R.drawable.bg_scroll);
      themeColor = themeHelper.resolveColorAttr(R.attr.colorTheme);
      mainFgColor = themeHelper.resolveColorAttr(R.attr.colorMainFG);
      dialogBackground = themeHelper.getDrawableRes(R.drawable.bg_dialog);
      dialogBgColor = themeHelper.resolveColorAttr(R.attr.colorDialogBG);
      inputBackground = themeHelper.getDrawableRes(R.drawable.bg_dialog_prompt_input);
      infoColor = themeHelper.resolveColorAttr(R.attr.colorInfoFG);
      mainBgColor = themeHelper.resolveColorAttr(R.attr.colorMainBG);
    } else {
      dialogBackground = null;
      inputBackground = null;
      themeColor = 0;
      mainFgColor = 0;
      mainBgColor = 0;
      dialogBgColor = 0;
    } 
    if (themeChanged != 0L) {
      ((TextView)this.titleText).setTextColor(infoColor);
      ThemeHelper.setBackgroundDrawable((ScrollView)this.sectionOne, scrollBackground);
      ThemeHelper.setBackgroundDrawable((TextView)this.sectionThree, rippleBackground);
      ((TextView)this.sectionThree).setTextColor(themeColor);
      // Both text sections share one ripple drawable object; only their text colors differ.
      ThemeHelper.setBackgroundDrawable((TextView)this.sectionFour, rippleBackground);
      ((TextView)this.sectionFour).setTextColor(mainFgColor);
      // The input uses the labels' foreground color for its text, but its hint uses the info
      // color, like the title.
      ThemeHelper.setBackgroundDrawable((EditText)this.header, inputBackground);
      ((EditText)this.header).setTextColor(mainFgColor);
      ((EditText)this.header).setHintTextColor(infoColor);
      ((TextView)this.footerLabel).setTextColor(mainFgColor);
      ThemeHelper.setBackgroundDrawable(this.firstCard, dialogBackground);
      ThemeHelper.setBackgroundDrawable(this.secondCard, dialogBackground);
      ((TextView)this.footer).setTextColor(mainFgColor);
      // Below API 21 the cards keep the plain dialog drawable and the checkbox keeps its default
      // button color.
      if (Build.VERSION.SDK_INT >= 21) {
        this.firstCard.setBackgroundTintList(ColorStateList.valueOf(mainBgColor));
        this.secondCard.setBackgroundTintList(ColorStateList.valueOf(dialogBgColor));
        ((CheckBox)this.list).setButtonTintList(ColorStateList.valueOf(mainFgColor));
      } 
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return (this.dirtyFlags != 0L) ? true : false;
    } 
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
    // Only field id 0 from the theme registered in slot 0 sets bit 0 and returns true; anything
    // else is ignored.
    if (localFieldId != 0)
      return false; 
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1;
        return true;
      } 
    } 
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only variable id 1 is handled. Other ids return false, so the caller can tell the variable
    // was not used.
    if (1 == variableId) {
      ThemeHelper themeHelper = (ThemeHelper)variable;
      updateRegistration(0, themeHelper);
      this.theme = themeHelper;
      synchronized (this) {
        this.dirtyFlags |= 0x1;
      } 
      notifyPropertyChanged(1);
      requestRebind();
      return true;
    } 
    return false;
  }
  
  static {
    sViewsWithIds.put(R.id.body_empty, 11);
    sViewsWithIds.put(R.id.agree, 12);
  }
}
