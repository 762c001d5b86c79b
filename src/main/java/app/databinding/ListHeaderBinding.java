/*
 * Binds a list header layout to a theme object: three containers, three text views and a
 * RecyclerView. Theme changes reach it through setVariable, or through whole-object notifications
 * at observed slot 0. Either one marks the 0x1 dirty bit and requests a rebind. executeBindings
 * reads the theme values once per pass and gives messageText and leftView a ripple background. It
 * colours messageText, leftView and middleView, and gives both inner containers the dialog
 * background, tinted on API 21 and later. The RecyclerView held as rightView gets no theme values.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class ListHeaderBinding extends BaseDialogBinding {
  public final LinearLayoutCompat mboundView1;

  public final LinearLayoutCompat mboundView2;

  public long mDirtyFlags = -1L;

  public ListHeaderBinding(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root container at 0, two containers at 1 and 2, and the four views at 3 to
    // 6 that go to the base class.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, null));
  }

  private ListHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (TextView) bindings[6]
        , (TextView) bindings[5]
        , (TextView) bindings[3]
        , (RecyclerView) bindings[4]
        );
    // Each view's binding tag is cleared once mapBindings has found it, freeing the tag for other
    // code.
    this.messageText.setTag(null);
    ((TextView) this.leftView).setTag(null);
    ((TextView) this.middleView).setTag(null);
    ((RecyclerView) this.rightView).setTag(null);
    ((LinearLayoutCompat) bindings[0]).setTag(null);
    this.mboundView1 = (LinearLayoutCompat) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (LinearLayoutCompat) bindings[2];
    this.mboundView2.setTag(null);
    // Storing the binding on the root lets the library return this instance for the same view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 marks a full invalidation, and the 0x3 test in executeBindings catches it.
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
    // Only registration slot 0, the theme, is watched.
    if (localFieldId != 0) {
      return false;
    }
    // Only a whole-object change to the theme (fieldId 0) counts.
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
      // A value that is not a ThemeHelper throws ClassCastException here, before any state
      // changes.
      ThemeHelper theme = (ThemeHelper) variable;
      // Registering at slot 0 makes later theme notifications arrive in onFieldChange.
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
      // The flags are snapshotted and reset under the lock, so a change during the pass sets a new
      // bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        ThemeHelper theme = this.theme;
        int colorTheme = 0;
        Drawable drawableBgDialog = null;
        Drawable drawableBgRipple = null;
        int colorMainFG = 0;
        int colorDialogBG = 0;
        int colorMainBG = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With no theme, every colour stays 0, which is transparent, and every drawable
                // stays null.
                if (theme != null) {
                    // the scroll background is resolved but not applied to any view
                    theme.getDrawableRes(R.drawable.bg_scroll);
                    colorTheme = theme.resolveColorAttr(R.attr.colorTheme);
                    drawableBgRipple = theme.getDrawableRes(R.drawable.bg_ripple);
                    colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
                    drawableBgDialog = theme.getDrawableRes(R.drawable.bg_dialog);
                    colorDialogBG = theme.resolveColorAttr(R.attr.colorDialogBG);
                    colorMainBG = theme.resolveColorAttr(R.attr.colorMainBG);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // messageText takes colorTheme while leftView and middleView take colorMainFG, so the
            // first differs from the others whenever the theme gives those attributes different
            // values.
            ThemeHelper.setBackgroundDrawable(this.messageText, drawableBgRipple);
            this.messageText.setTextColor(colorTheme);
            ThemeHelper.setBackgroundDrawable((TextView) this.leftView, drawableBgRipple);
            ((TextView) this.leftView).setTextColor(colorMainFG);
            ((TextView) this.middleView).setTextColor(colorMainFG);
            // Both containers receive the bg_dialog drawable, and the tints below give each its
            // own colour.
            ThemeHelper.setBackgroundDrawable(this.mboundView1, drawableBgDialog);
            ThemeHelper.setBackgroundDrawable(this.mboundView2, drawableBgDialog);
            // Background tint lists need API 21. Below that, the containers keep the untinted
            // dialog drawable.
            if(getBuildSdkInt() >= 21) {
                this.mboundView1.setBackgroundTintList(ColorStateList.valueOf(colorMainBG));
                this.mboundView2.setBackgroundTintList(ColorStateList.valueOf(colorDialogBG));
            }
        }
  }
}
