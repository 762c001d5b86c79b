/*
 * Abstract base for dialog bindings that hold one message TextView plus three view slots. Its two
 * constructors take different view types for those slots, so the slots are typed Object and any
 * code reading them must cast back to the type its constructor supplied.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class BaseDialogBinding extends ViewDataBinding {

    public final TextView messageText;
    /**
     * Holds the first view the chosen constructor received: a TextView in one form, a Button in
     * the other.
     */
    public final Object leftView;

    public final Object middleView;
    public final Object rightView;


    public ThemeHelper theme;


    /**
     * leadingView, trailingView and separator go into leftView, middleView and rightView in that
     * order.
     */
    public BaseDialogBinding(Object object, View view, int localFieldCount,
                             TextView messageText, TextView leadingView,
                             TextView trailingView, View separator) {
        super(object, view, localFieldCount);
        this.messageText = messageText;
        this.leftView = leadingView;
        this.middleView = trailingView;
        this.rightView = separator;

    }


    public BaseDialogBinding(Object object,
                             View view, int localFieldCount, Button leadingView,
                             ConstraintLayout trailingView, LinearLayoutCompat rightView, TextView messageText) {
        super(object, view, localFieldCount);
        this.leftView = leadingView;
        this.middleView = trailingView;
        this.rightView = rightView;
        this.messageText = messageText;
    }
}
