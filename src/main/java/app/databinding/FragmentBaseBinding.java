/*
 * Abstract base for screen-level view bindings. It holds a theme reference and ten named view
 * slots, which subclasses fill from their inflated layout through one of two constructors.
 * Subclasses read the theme in their own bind pass and cast the Object-typed slots back to the
 * concrete view class they passed in.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

public abstract class FragmentBaseBinding extends ViewDataBinding {

    /**
     * Starts null. Subclasses assign it in setVariable and read it in executeBindings.
     */
    public ThemeHelper theme;

    public final LinearLayoutCompat root;
    /**
     * These slots are typed Object because the two constructors store different view classes under
     * the same name. For example, titleText is a FrameLayout in the first and a TextView in the
     * second, so readers must cast to the class the chosen constructor received.
     */
    public final Object titleText;
    public final Object sectionOne;
    public final Object header;
    public final Object sectionTwo;
    public final Object sectionThree;
    public final Object sectionFour;
    public final Object list;
    public final Object footer;
    public final Object footerLabel;

    /**
     * Used for layouts whose slots are containers. rootLayout is stored in the root field, while
     * the View parameter also named root goes only to the superclass.
     */
    public FragmentBaseBinding(Object component, View root, int localFieldCount,
                               FrameLayout titleText,
                               LinearLayoutCompat rootLayout,
                               ConstraintLayout footer,
                               LinearLayoutCompat sectionOne,
                               LinearLayoutCompat sectionTwo,
                               LinearLayoutCompat sectionThree,
                               LinearLayoutCompat sectionFour,
                               RecyclerView list,
                               LinearLayoutCompat header,
                               LinearLayoutCompat footerLabel) {
        super(component, root, localFieldCount);
        this.titleText = titleText;
        this.root = rootLayout;
        this.footer = footer;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.list = list;
        this.header = header;
        this.footerLabel = footerLabel;
    }

    /**
     * Here list holds a CheckBox and footer a plain View. Code that assumes the first
     * constructor's types would fail its casts on a binding built this way.
     */
    public FragmentBaseBinding(Object component, View root, int localFieldCount,
                               LinearLayoutCompat rootLayout,
                               TextView titleText,
                               View sectionOne,
                               View sectionTwo,
                               TextView sectionThree,
                               TextView sectionFour,
                               TextView header,
                               TextView footerLabel,
                               View footer,
                               CheckBox list) {
        super(component, root, localFieldCount);
        this.root = rootLayout;
        this.titleText = titleText;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.header = header;
        this.footerLabel = footerLabel;
        this.footer = footer;
        this.list = list;
    }
}
