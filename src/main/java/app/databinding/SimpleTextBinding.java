/*
 * Applies a theme's main foreground colour to a single text view, repainting whenever the theme is
 * set or reports a change. The constructor maps the view, clears its tag and queues a first pass
 * with invalidateAll(). setTheme() and onChangeTheme() set bit 0x1 under the lock.
 * executeBindings() clears the bits and, if any was pending, resolves the colour and sets it on
 * the text.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class SimpleTextBinding extends SimpleBinding  {

    /**
     * Bit 0x1 marks a theme change and 0x2 a full invalidation; the -1 start value is replaced by
     * 0x2 in the constructor.
     */
    public long mDirtyFlags = -1L;

    public SimpleTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // One slot holds the root text view, and no id table is passed because nothing is located
        // by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private SimpleTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[0]
            );
        this.messageText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
    /**
     * Sets flag 0x2 so the first executeBindings() pass colours the text even before a theme arrives.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        switch (localFieldId) {
            case 0 :
                return onChangeTheme((ThemeHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTheme(ThemeHelper object, int fieldId) {
        // Only field id 0 marks the theme dirty; other ids return false and queue no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Variable id 1 is the theme; other ids return false.
            if (1 == variableId) {
                setTheme((ThemeHelper) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x1 is set under the lock so a concurrent executeBindings() either consumes it or leaves it pending.
     */
    private void setTheme(ThemeHelper Theme) {
        updateRegistration(0, Theme);
        this.theme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags together under the lock keeps a change made mid-pass
            // for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorMainFG = 0;
        app.theme.ThemeHelper theme = this.theme;

        if ((dirtyFlags & 0x3L) != 0) {
            // With no theme, the colour stays 0; for example, the text is then set to 0x00000000,
            // which is fully transparent.
            if(theme != null) {
                colorMainFG = theme.resolveColorAttr(R.attr.colorMainFG);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.messageText.setTextColor(colorMainFG);
        }
    }
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
