/*
 * Colors a single message TextView with the theme's colorTheme attribute. setVariable observes the
 * theme and sets dirtyFlags bit 0x1, onChangeTheme sets the same bit on whole-object changes, and
 * invalidateAll sets 0x2. executeBindings applies the color when either bit is set, using 0 when
 * no theme is bound.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.theme.ThemeHelper;

public class TextBinding extends SimpleBinding  {

    // 0x1: theme changed, 0x2: full rebind requested
    public long dirtyFlags = -1L;

    public TextBinding(DataBindingComponent bindingComponent, View root) {
        // A one-slot array with no id map: slot 0 is the tag-bound text view, passed straight to
        // the superclass.
        super(bindingComponent, root, 1, (TextView) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]
            );
        this.messageText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The first pass sets text color 0 until a theme arrives.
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
        if (1 == variableId) {
            ThemeHelper theme = (ThemeHelper) retVal;
            // Moves the change listener onto the new helper before storing it.
            updateRegistration(0, theme);
            this.theme = theme;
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
            // Only field id 0 marks the theme dirty; other ids return false and schedule nothing.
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
            // Reading and zeroing under the lock keeps a change made during the pass for the next
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeHelper theme = this.theme;
        int colorThemeTheme = 0;
        if ((dirtyFlags & 0x3L) != 0 && theme != null) {
                colorThemeTheme = theme.resolveColorAttr(R.attr.colorTheme);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.messageText.setTextColor(colorThemeTheme);
        }
    }

}
