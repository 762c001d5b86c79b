/*
 * Wraps a layout whose only bound view is a RecyclerView, which it passes to the base class. It
 * takes no values from the theme. setVariable accepts variable id 1 without storing it or
 * registering it, and executeBindings only clears the dirty flags, so a rebind never changes any
 * view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ListLayoutBinding extends RecyclerBaseBinding {
  /**
   * Maps R.id.list to slot 1, so mapBindings finds the RecyclerView by its id rather than by a
   * binding tag.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.list, 1);
  }

  public long mDirtyFlags = -1L;

  public ListLayoutBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root container at 0 and the list, found by id, at 1.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ListLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (RecyclerView) bindings[1]
        );
    ((LinearLayoutCompat) bindings[0]).setTag(null);
    // Storing the binding on the root lets the library return this instance for the view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The flags become non-zero, so hasPendingBindings is true until the next pass clears them.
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
    if (localFieldId != 0) {
      return false;
    }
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
    // Starts as true so that id 1 is reported as handled even though nothing is kept. Any other id
    // turns it to false.
    boolean variableSet = true;
    if (1 == variableId) {
      // the variable is accepted but not used by this layout
      ThemeHelper theme = (ThemeHelper) variable;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clearing the flags is the whole pass, so hasPendingBindings returns false until
      // invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
}
