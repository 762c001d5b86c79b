/*
 * Colors the label of an image-plus-text row with the theme's main foreground color and leaves the
 * image unstyled. sViewsWithIds lets mapBindings put the view with id image into slot 2, and the
 * superclass receives that image and the slot-1 text view. setVariable and onFieldChange set dirty
 * bits, and executeBindings consumes them under the lock before setting the text color.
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

public class ImageLabelBinding extends ThemedBinding {
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public ImageLabelBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }
  
  private ImageLabelBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // Slot 0 is the layout container; its tag is cleared, but no field keeps it.
    super(bindingComponent, root, 1, (AppCompatImageView)objects[2], (TextView)objects[1]);
    ((LinearLayoutCompat)objects[0]).setTag(null);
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
    ThemeHelper themeHelper = this.themeModel;
    int textColor = 0;
    long l1 = flags & 0x3L;
    // If a change is pending but no theme is bound, the text color stays 0, which is fully
    // transparent, so the label text becomes invisible.
    if (l1 != 0L && themeHelper != null)
      textColor = themeHelper.resolveColorAttr(R.attr.colorMainFG); 
    if (l1 != 0L)
      this.textView.setTextColor(textColor); 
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
  
  static {
    // The static block runs before any instance is built, so the id is already mapped when the
    // first constructor passes this map to mapBindings.
    sViewsWithIds.put(R.id.image, 2);
  }
}
