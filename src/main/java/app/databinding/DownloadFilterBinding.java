/*
 * Themes a three-view download-filter item: the image gets a main-foreground tint, the icon layout
 * the bg_download_filter background and the text the main-foreground colour. The theme arrives
 * through setVariable or a change in the registered ThemeHelper; either path sets bit 1 in
 * dirtyFlags and asks for a rebind. executeBindings then applies both values in one pass.
 * imageView, textView and themeModel are inherited from ThemedBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

import com.dralatix.neon.R;

public class DownloadFilterBinding extends ThemedBinding {
    public long dirtyFlags;
    public final LinearLayoutCompat iconLayout;

    public DownloadFilterBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots with no include or id table: slot 0 becomes iconLayout, slot 1 the image and
        // slot 2 the text passed to ThemedBinding.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private DownloadFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (AppCompatImageView) bindings[1],
                (TextView) bindings[2]);
        // Every bit set until invalidateAll below replaces it with 2, so the first pass always
        // repaints.
        this.dirtyFlags = -1L;
        imageView.setTag(null);
        this.iconLayout = ((LinearLayoutCompat) bindings[0]);
        iconLayout.setTag(null);
        textView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return false;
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
        switch (localFieldId) {
            case 0 :
                return onChangeThemeModel((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onChangeThemeModel(ThemeHelper themeModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the ThemeHelper; registering it in observed slot 0 routes its later
        // changes to onFieldChange, and any other id returns false.
        if (1 == variableId) {
            updateRegistration(0, (ThemeHelper) variable);
            this.themeModel = ((ThemeHelper) variable);
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int ColorMainFG = 0;
        android.graphics.drawable.Drawable DrawableBgDownloadFilter = null;
        ThemeHelper themeModel = this.themeModel;
        // A null themeModel leaves ColorMainFG at 0, so the tint and the text colour both become
        // transparent and the background drawable is null.
        if ((dirtyFlags & 3) != 0) {
            if (themeModel != null) {
                ColorMainFG = themeModel.resolveColorAttr(R.attr.colorMainFG);
                DrawableBgDownloadFilter = themeModel.getDrawableRes(R.drawable.bg_download_filter);
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // Image tint lists need API 21; below it the image keeps its own colours, while the
            // text still gets ColorMainFG.
            if (getBuildSdkInt() >= 21) {
                this.imageView.setImageTintList(android.content.res.ColorStateList.valueOf(ColorMainFG));
            }
            ThemeHelper.setBackgroundDrawable(this.iconLayout, DrawableBgDownloadFilter);
            this.textView.setTextColor(ColorMainFG);
        }
    }
}
