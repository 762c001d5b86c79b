/*
 * Binds a header row, a container and one text view, to a theme object. The text takes the main
 * foreground colour and the container gets a ripple-edge background. The theme arrives through
 * setVariable and is observed at registration slot 0. Setting it, or any whole-object change to
 * it, marks bit 0x1 dirty and requests a rebind. executeBindings then reads both values once and
 * applies them when either the 0x1 or the 0x2 bit is set. No tint is applied here, so no API level
 * check is needed.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ItemHeaderBinding extends SimpleBinding {
  public final LinearLayoutCompat mboundView0;

  public long mDirtyFlags = -1L;

  public ItemHeaderBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: index 0 is the root container and index 1 is the text view handed to the base
    // class as messageText.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private ItemHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (TextView) bindings[1]
        );
    // Clearing the tags mapBindings used to find these views frees them for other code.
    this.messageText.setTag(null);
    this.mboundView0 = (LinearLayoutCompat) bindings[0];
    this.mboundView0.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 is the full-invalidation bit, and it falls inside the 0x3 mask that executeBindings
      // tests.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    boolean changed = false;
    // Slot 0 is the only registration, so other slots never count as a change.
    if (localFieldId != 0) {
      return false;
    }
    // Only a whole-object change (fieldId 0) marks the theme dirty.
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
      ThemeHelper theme = (ThemeHelper) variable;
      // Registration at slot 0 routes the theme's change notifications into onFieldChange.
      updateRegistration(0, theme);
      this.theme = theme;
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
      // Taking and resetting the flags under the lock keeps a change that arrives during the pass
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        ThemeHelper theme = this.theme;
        Drawable drawableBgRippleEdge = null;
        int colorMainFG = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // Without a theme, the text colour is set to 0, which is transparent, and the
                // background to null.
                if (theme != null) {
                    drawableBgRippleEdge = theme.getDrawableRes(R.drawable.bg_ripple_edge);
                    colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                }
        }
        // Either dirty bit, 0x1 for a theme change or 0x2 for invalidateAll, repaints both views.
        if ((dirtyFlags & 0x3L) != 0) {

            this.messageText.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.mboundView0, drawableBgRippleEdge);
        }
  }
}
