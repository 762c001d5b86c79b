/*
 * Abstract binding base that fixes one message TextView at construction and exposes an assignable
 * ThemeHelper for subclasses.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class SimpleBinding extends ViewDataBinding {

    public final TextView messageText;

    public ThemeHelper theme;

    public SimpleBinding(Object object, View view, int localFieldCount, TextView messageText) {
        super(object, view, localFieldCount);
        this.messageText = messageText;
    }
}
