/*
 * Themes an icon-plus-label row: the image is tinted, the container gets a ripple background and
 * the text gets the main foreground color. The image and text views pass through the superclass
 * constructor, while the container is kept here as iconBox. setVariable or onFieldChange set dirty
 * bits and request a rebind. executeBindings reads and clears the bits atomically and applies all
 * three styles in one pass.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class IconLabelBinding extends ThemedBinding {
  public final LinearLayoutCompat iconBox;
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public IconLabelBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
  }
  
  private IconLabelBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // mapBindings fills a three-slot array from the layout's binding tags, since no id map is
    // given: slot 0 is the container, 1 the image and 2 the text. The casts throw
    // ClassCastException if the layout changes those view types.
    super(bindingComponent, root, 1, (AppCompatImageView)objects[1], (TextView)objects[2]);
    this.imageView.setTag(null);
    this.iconBox = (LinearLayoutCompat)objects[0];
    this.iconBox.setTag(null);
    this.textView.setTag(null);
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
    Drawable drawable = null;
    ThemeHelper themeHelper = this.themeModel;
    int iconColor = 0;
    long l1 = flags & 0x3L;
    int textColor;
    if (l1 != 0L && themeHelper != null) {
      drawable = themeHelper.getDrawableRes(R.drawable.bg_ripple_edge);
      iconColor = themeHelper.resolveColorAttr(R.attr.colorIconFG);
      textColor = themeHelper.resolveColorAttr(R.attr.colorMainFG);
    } else {
      textColor = 0;
    } 
    if (l1 != 0L) {
      // Icon tinting needs API 21; on older devices the icon keeps its own colors while the
      // background and text still update.
      if (Build.VERSION.SDK_INT >= 21)
        this.imageView.setImageTintList(ColorStateList.valueOf(iconColor)); 
      ThemeHelper.setBackgroundDrawable(this.iconBox, drawable);
      this.textView.setTextColor(textColor);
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
    // Only field id 0 from slot 0, where setVariable registered the theme, marks the theme dirty.
    // Every other notification is ignored and returns false.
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
