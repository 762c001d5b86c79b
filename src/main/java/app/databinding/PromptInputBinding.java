/*
 * Themes a prompt input row: it applies a dialog input background to the root and the main
 * foreground color to the text, recomputing both when the theme variable is replaced or signals a
 * change. It uses the same dirty-flag cycle as the other bindings here. The theme and the text
 * view are held in fields inherited from its superclass.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class PromptInputBinding extends ThemedBinding {
    public static final SparseIntArray sViewsWithIds;

    public final LinearLayoutCompat rootLayout;
    // bit 0: theme changed, bit 1: initial full bind
    public long dirtyFlags = -1L;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        // Only the icon is located by id, into slot 2. executeBindings does not theme the icon.
        ids.put(R.id.icon, 2);
    }

    public PromptInputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PromptInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The layout fills three slots: 0 is the root layout, 1 is the text view passed up as
        // textView, and 2 is the icon. The 1 allows one observed field, the theme.
        super(bindingComponent, root, 1
                , (AppCompatImageView) bindings[2]
                , (TextView) bindings[1]);

        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.textView.setTag(null);

        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeThemeModel((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onChangeThemeModel(ThemeHelper object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            updateRegistration(0, (ThemeHelper) variable);
            // Stored in the inherited themeModel field, which executeBindings reads. The OR below
            // turns flags 0 into 1.
            this.themeModel = (ThemeHelper) variable;
            synchronized (this) {
                dirtyFlags |= 0x1L;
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
        long dirtyFlags = 0;
        int themeModelColorMainFG = 0;
        Drawable themeModelGetDrawableRes = null;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper themeModel = this.themeModel;

        // One pass handles bit 0 (theme changed) and bit 1 (full bind) alike. For example, flags
        // 3, left by invalidateAll and then setVariable, are consumed by a single bind.
        if ((dirtyFlags & 0x3L) != 0) {
            if (themeModel != null) {
                themeModelGetDrawableRes = themeModel.getDrawableRes(R.drawable.bg_dialog_prompt_input);
                themeModelColorMainFG = themeModel.resolveColorAttr(R.attr.colorMainFG);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Without a theme, the background is set from a null drawable and the text color to 0.
            ThemeHelper.setBackgroundDrawable(this.rootLayout, themeModelGetDrawableRes);
            this.textView.setTextColor(themeModelColorMainFG);
        }
    }
}
