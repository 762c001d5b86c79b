/*
 * Paints one divider view with the theme's divider color when the bound ThemeHelper is set or
 * reports a change. setVariable and onFieldChange set dirty bits and request a rebind.
 * executeBindings later takes and clears those bits under the object lock, then resolves the color
 * and applies it as a ColorDrawable background.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class DividerBinding extends ThemedBaseBinding {
  public final View divider;
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public DividerBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
  }
  
  private DividerBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    super(bindingComponent, root, 1);
    this.divider = (View)objects[0];
    this.divider.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // invalidateAll replaces the initial -1 with only the full-rebind bit, so the first
    // executeBindings sees 2 & 3 = 2 and paints even before a theme is set.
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
    int divideColor = 0;
    long l1 = flags & 0x3L;
    // With no theme the color stays 0, which ColorDrawable draws fully transparent, so the divider
    // vanishes instead of keeping an old color.
    if (l1 != 0L && themeHelper != null)
      divideColor = themeHelper.resolveColorAttr(R.attr.colorDivide); 
    if (l1 != 0L)
      ThemeHelper.setBackgroundDrawable(this.divider, new ColorDrawable(divideColor)); 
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
