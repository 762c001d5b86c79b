/*
 * Abstract base for list-item and bar bindings. It keeps a theme reference and six view slots:
 * primaryText, leftPanel and rightPanel have fixed types, and the other three are Object. Three
 * constructors accept different orderings of view types, and a subclass selects one through the
 * static types of the arguments it casts.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;

public abstract class ItemBaseBinding extends ViewDataBinding {

    /**
     * Set by a subclass in setVariable and read when it binds. It stays null until then.
     */
    public ThemeHelper theme;

    public final TextView primaryText;
    public final LinearLayoutCompat leftPanel;
    public final LinearLayoutCompat rightPanel;
    /**
     * Object-typed because the constructors store different classes here. extraText is a TextView
     * in the first and third constructors and a ConstraintLayout in the second. footerText is a
     * LinearLayoutCompat, an AppCompatImageView or a TextView, depending on the constructor.
     */
    public final Object extraText;
    public final Object extraPanel;
    public final Object footerText;

    /**
     * Selected when the leading argument is a TextView. In this overload extraPanel and footerText
     * hold LinearLayoutCompat views.
     */
    public ItemBaseBinding(Object component, View root, int localFieldCount,
                           TextView primaryText,
                           LinearLayoutCompat leftPanel,
                           LinearLayoutCompat otherLayout,
                           LinearLayoutCompat rightPanel,
                           TextView extraText,
                           AppCompatImageView otherIcon,
                           LinearLayoutCompat extraPanel,
                           LinearLayoutCompat footerText) {
        super(component, root, localFieldCount);
        this.primaryText = primaryText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.extraText = extraText;
        this.extraPanel = extraPanel;
        this.footerText = footerText;
    }

    /**
     * Selected when the leading argument is an image view. Subclasses using it must cast
     * extraPanel and footerText to AppCompatImageView and extraText to ConstraintLayout.
     */
    public ItemBaseBinding(Object component, View root, int localFieldCount,
                           AppCompatImageView otherIcon,
                           AppCompatImageView extraPanel,
                           LinearLayoutCompat leftPanel,
                           ConstraintLayout extraText,
                           TextView primaryText,
                           AppCompatImageView footerText,
                           LinearLayoutCompat otherLayout,
                           LinearLayoutCompat rightPanel) {
        super(component, root, localFieldCount);
        this.extraPanel = extraPanel;
        this.leftPanel = leftPanel;
        this.extraText = extraText;
        this.primaryText = primaryText;
        this.footerText = footerText;
        this.rightPanel = rightPanel;
    }

    /**
     * Selected by two leading LinearLayoutCompat views followed by an image view. In this overload
     * extraText and footerText are TextViews.
     */
    public ItemBaseBinding(Object component, View root, int localFieldCount,
                           LinearLayoutCompat leftPanel,
                           LinearLayoutCompat otherLayout,
                           AppCompatImageView otherIcon,
                           LinearLayoutCompat rightPanel,
                           TextView primaryText,
                           TextView extraText,
                           LinearLayoutCompat extraPanel,
                           TextView footerText) {
        super(component, root, localFieldCount);
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.primaryText = primaryText;
        this.extraText = extraText;
        this.extraPanel = extraPanel;
        this.footerText = footerText;
    }
}
