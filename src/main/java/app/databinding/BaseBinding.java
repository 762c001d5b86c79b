/*
 * Abstract data-binding base that stores one view in rootView and has a ThemeHelper slot. Each
 * constructor forwards the component, root and field count to ViewDataBinding, then keeps either
 * the layout or the EditText as rootView.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.view.EditText;
import app.theme.ThemeHelper;

public abstract class BaseBinding extends ViewDataBinding {
  public final Object rootView;
  
  public ThemeHelper theme;
  
  public BaseBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout layout, AppCompatImageView imageView) {
    super(bindingComponent, root, localFieldCount);
    this.rootView = layout;
  }
  
  public BaseBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView imageView, EditText editText) {
    super(bindingComponent, root, localFieldCount);
    // Here rootView holds the EditText, not the image view, so its runtime type depends on which
    // constructor a subclass calls.
    this.rootView = editText;
  }
}
