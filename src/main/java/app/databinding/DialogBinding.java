/*
 * Binds a dialog layout's views to a theme object, so that text colours, backgrounds and, on API
 * 21 and later, background tints follow the theme. setVariable stores the theme and registers it
 * as observed field 0, and onFieldChange reacts to whole-object changes of that field. Both set
 * the 0x1 dirty bit and ask for a rebind. executeBindings later takes and clears the dirty bits
 * under the lock, reads every colour and drawable from the theme once, and pushes them to the
 * views. The constructor ends with invalidateAll, so a first pass runs even before any theme is
 * set.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class DialogBinding extends BaseDialogBinding {
  public final LinearLayoutCompat mboundView1;

  public final TextView mboundView10;

  public final LinearLayoutCompat mboundView2;

  public final TextView mboundView3;

  public final TextView mboundView4;

  public final TextView mboundView6;

  public final TextView mboundView8;

  /**
   * Bit 0x1 marks a theme change and bit 0x2 a full invalidation. The starting value -1 has every
   * bit set, and the constructor's invalidateAll replaces it with 0x2.
   */
  public long mDirtyFlags = -1L;

  public DialogBinding(DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the inflated tree and returns 12 slots, each indexed by the binding index
    // the layout gave a view. No includes and no id-only views are mapped here.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, null));
  }

  private DialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed fields, matching the single registration slot 0 that
    // setVariable uses for the theme.
    super(bindingComponent, root, 1
        , (TextView) bindings[5]
        , (TextView) bindings[11]
        , (TextView) bindings[9]
        , (TextView) bindings[7]
        );
    ((LinearLayoutCompat) bindings[0]).setTag(null);
    // Each setTag(null) clears the lookup tag that mapBindings used to find the view, which frees
    // the view's tag for other code.
    this.mboundView1 = (LinearLayoutCompat) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView10 = (TextView) bindings[10];
    this.mboundView10.setTag(null);
    this.mboundView2 = (LinearLayoutCompat) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView6 = (TextView) bindings[6];
    this.mboundView6.setTag(null);
    this.mboundView8 = (TextView) bindings[8];
    this.mboundView8.setTag(null);
    this.messageText.setTag(null);
    ((TextView) this.leftView).setTag(null);
    ((TextView) this.middleView).setTag(null);
    ((TextView) this.rightView).setTag(null);
    // Storing the binding on the root under R.id.dataBinding lets the data binding library return
    // this instance for the same view later.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigning instead of OR-ing drops earlier bits. 0x2 alone is enough, because
      // executeBindings tests the mask 0x3.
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
    // Only slot 0, the theme, is ever registered, so any other slot reports no change.
    if (localFieldId != 0) {
      return false;
    }
    // fieldId 0 means the whole observable changed. Notifications for a single property of the
    // theme are ignored and leave the views as they are.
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
    // Only variable id 1 is handled. Any other id returns false, telling the caller that this
    // binding has no such variable.
    if (1 == variableId) {
      // A non-ThemeHelper value throws ClassCastException here, before the registration or the
      // dirty bit is touched. A null passes the cast.
      ThemeHelper theme = (ThemeHelper) variable;
      // Registering at slot 0 routes later change notifications from this theme into onFieldChange
      // with localFieldId 0.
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
      // Taking and resetting the flags under the lock means a change that arrives while the views
      // are being updated sets a fresh bit and schedules another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        ThemeHelper theme = this.theme;
        int colorInfoFG = 0;
        Drawable drawableBgDialog = null;
        int colorDialogBG = 0;
        int colorMainFG = 0;
        int colorMainBG = 0;

        // With a null theme every colour stays 0, which is fully transparent, and every drawable
        // stays null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    colorInfoFG = theme.resolveColorAttr(R.attr.colorInfoFG);
                    colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                    drawableBgDialog = theme.getDrawableRes(R.drawable.bg_dialog);
                    colorDialogBG = theme.resolveColorAttr(R.attr.colorDialogBG);
                    colorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        // Example: after invalidateAll, 0x2 & 0x3 = 0x2, which is non-zero, so every view is
        // repainted. After a theme change, 0x1 & 0x3 = 0x1, which also repaints.
        if ((dirtyFlags & 0x3L) != 0) {

            ThemeHelper.setBackgroundDrawable(this.mboundView1, drawableBgDialog);
            this.mboundView10.setTextColor(colorMainFG);
            ThemeHelper.setBackgroundDrawable(this.mboundView2, drawableBgDialog);
            this.mboundView3.setTextColor(colorMainFG);
            this.mboundView4.setTextColor(colorMainFG);
            this.mboundView6.setTextColor(colorMainFG);
            this.mboundView8.setTextColor(colorMainFG);
            this.messageText.setTextColor(colorInfoFG);
            ((TextView) this.leftView).setTextColor(colorInfoFG);
            ((TextView) this.middleView).setTextColor(colorInfoFG);
            ((TextView) this.rightView).setTextColor(colorInfoFG);
            // setBackgroundTintList exists on View only from API 21, so older devices show the
            // bg_dialog drawable without a tint.
            if(getBuildSdkInt() >= 21) {
                // The two containers get the same bg_dialog drawable but different tints,
                // colorMainBG and colorDialogBG, so they can differ in colour.
                this.mboundView1.setBackgroundTintList(ColorStateList.valueOf(colorMainBG));
                this.mboundView2.setBackgroundTintList(ColorStateList.valueOf(colorDialogBG));
            }
        }
  }
}
