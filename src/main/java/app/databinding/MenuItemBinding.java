/*
 * Gives a menu two layered backgrounds: an outer rootLayout from the superclass and an inner
 * menuBox, both drawn with the same menu drawable. setVariable or onFieldChange mark dirty bits
 * and request a rebind. executeBindings takes and clears the bits under the lock, resolves the
 * drawable and two colors, then applies them together.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class MenuItemBinding extends SimpleBaseBinding {
  public final LinearLayoutCompat menuBox;
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public MenuItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }
  
  private MenuItemBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // Slot 1 becomes the superclass rootLayout and slot 0 becomes menuBox. Both are placed by
    // binding tags, because no id map is passed.
    super(bindingComponent, root, 1, (LinearLayoutCompat)objects[1]);
    this.rootLayout.setTag(null);
    this.menuBox = (LinearLayoutCompat)objects[0];
    this.menuBox.setTag(null);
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
    ThemeHelper themeHelper = this.themeModel;
    Drawable drawable = null;
    int dialogColor = 0;
    long l1 = flags & 0x3L;
    int mainColor;
    // A pending change with no theme leaves the drawable null and both colors 0, which clears both
    // backgrounds.
    if (l1 != 0L && themeHelper != null) {
      drawable = themeHelper.getDrawableRes(R.drawable.bg_menu);
      dialogColor = themeHelper.resolveColorAttr(R.attr.colorDialogBG);
      mainColor = themeHelper.resolveColorAttr(R.attr.colorMainBG);
    } else {
      mainColor = 0;
    } 
    if (l1 != 0L) {
      // Both boxes get bg_menu. They are told apart only by tint: rootLayout uses colorDialogBG and
      // menuBox uses colorMainBG.
      ThemeHelper.setBackgroundDrawable(this.rootLayout, drawable);
      ThemeHelper.setBackgroundDrawable(this.menuBox, drawable);
      // Below API 21 both boxes keep the same untinted drawable, so the two layers look the same
      // there.
      if (Build.VERSION.SDK_INT >= 21) {
        this.rootLayout.setBackgroundTintList(ColorStateList.valueOf(dialogColor));
        this.menuBox.setBackgroundTintList(ColorStateList.valueOf(mainColor));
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
    // Only field id 0 from the theme registered in slot 0 counts; other changes return false and
    // schedule nothing.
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
    // Only variable id 1 is handled. A value that is not a ThemeHelper fails the cast with
    // ClassCastException, while null is accepted and the next pass clears the styles.
    if (1 == variableId) {
      ThemeHelper themeHelper = (ThemeHelper)variable;
      updateRegistration(0, themeHelper);
      this.themeModel = themeHelper;
      synchronized (this) {
        this.dirtyFlags |= 0x1;
      } 
      notifyPropertyChanged(1);
      requestRebind();
      return true;
    } 
    return false;
  }
}
