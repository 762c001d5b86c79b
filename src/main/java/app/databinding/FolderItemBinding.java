/*
 * Themes a folder list row: a folder icon and a text label in the main foreground color, and a
 * right-arrow image tinted with the info color. Theme changes reach dirtyFlags through setVariable
 * or onChangeTheme, and invalidateAll forces a full pass. executeBindings applies every resource
 * whenever either flag bit is set. The image tints are applied only on API 21 and above, so older
 * devices show the drawables untinted.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class FolderItemBinding extends ThemedBinding  {

    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;
    public final AppCompatImageView folderIcon;

    public FolderItemBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots, all found by binding tags because no id map is given: 0 is the row layout, 1
        // the folder icon, and 2 and 3 the views handed to the superclass.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private FolderItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (TextView) bindings[2]
            , (AppCompatImageView) bindings[3]
            );
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.folderIcon = (AppCompatImageView) bindings[1];
        // Each tag-bound view has its binding tag cleared after mapping.
        this.folderIcon.setTag(null);
        this.textView.setTag(null);
        this.imageView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Starts a first full pass, so the row is set up before any theme exists, with zero colors
        // and null drawables.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object retVal, int fieldId) {
        switch (index) {
        case 0 :
            return onChangeTheme((ThemeHelper) retVal, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object retVal) {
        boolean variableSet = true;
        // updateRegistration moves the listener from any previous helper to this one, so later
        // changes from the helper arrive at onFieldChange slot 0.
        if (1 == variableId) {
            ThemeHelper themeModel = (ThemeHelper) retVal;
            updateRegistration(0, themeModel);
            this.themeModel = themeModel;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        switch (fieldId) {
            // Field id 0 stands for the whole object changing; other ids are ignored and return
            // false.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so a theme change during the pass schedules a new
            // one instead of being cleared.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper themeModel = this.themeModel;
        Drawable fa_light_angle_rightTheme = null;
        int colorInfoFGTheme = 0;
        Drawable fa_solid_folderTheme = null;
        int colorMainFGTheme = 0;
        // Resources are resolved only when a flag is set and a theme exists; with a null theme the
        // views get null drawables and color 0, which is transparent.
        if ((dirtyFlags & 0x3L) != 0 && themeModel != null) {
                colorInfoFGTheme = themeModel.resolveColorAttr(R.attr.colorInfoFG);
                fa_light_angle_rightTheme = themeModel.getDrawableRes(R.drawable.fa_light_angle_right);
                fa_solid_folderTheme = themeModel.getDrawableRes(R.drawable.fa_solid_folder);
                colorMainFGTheme = themeModel.resolveColorAttr(R.attr.colorMainFG);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.folderIcon.setImageDrawable(fa_solid_folderTheme);
            this.textView.setTextColor(colorMainFGTheme);
            this.imageView.setImageDrawable(fa_light_angle_rightTheme);
            // setImageTintList exists only from API 21 on.
            if (ViewDataBinding.SDK_INT >= 21) {
                this.folderIcon.setImageTintList(ColorStateList.valueOf(colorMainFGTheme));
                this.imageView.setImageTintList(ColorStateList.valueOf(colorInfoFGTheme));
            }
        }
    }

}
