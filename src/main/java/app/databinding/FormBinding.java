/*
 * Declares the view fields shared by a form layout's bindings, typed as Object where layout
 * variants put different widget types in the same role. Each of the two constructors assigns every
 * final view field, but in its own parameter order and with its own types. Code reading an Object
 * field must therefore cast it to the type its constructor received. themeModel is not set by
 * either constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.view.EditText;

import app.theme.ThemeHelper;

public abstract class FormBinding extends ViewDataBinding {

    public ThemeHelper themeModel;

    public final LinearLayoutCompat actionBar;
    public final LinearLayoutCompat badgeRow;
    public final LinearLayoutCompat extraRow;
    public final LinearLayoutCompat footer;
    public final TextView notice;
    public final LinearLayoutCompat hintView;
    public final LinearLayoutCompat inputRow;
    // the Object fields hold different view types depending on the constructor that filled them
    public final Object listPanel;
    public final AppCompatImageView logo;
    /**
     * searchBar holds a LinearLayoutCompat from the first constructor and an EditText from the
     * second.
     */
    public final Object searchBar;
    /**
     * tabBar holds an AppCompatImageView from the first constructor and a TextView from the
     * second.
     */
    public final Object tabBar;
    /**
     * titleText and sideRow hold LinearLayoutCompat containers from the first constructor and
     * TextViews from the second.
     */
    public final Object titleText;
    public final Object sideRow;
    public final EditText input;
    /**
     * toolsBar holds a LinearLayoutCompat from the first constructor but a RecyclerView from the
     * second, and listPanel likewise switches from a LinearLayoutCompat to an EditText.
     */
    public final Object toolsBar;

    /**
     * First variant, where most optional roles are LinearLayoutCompat containers and tabBar is an
     * image view.
     */
    public FormBinding(Object bindingComponent, View root, int localFieldCount,
        LinearLayoutCompat actionBar,
        LinearLayoutCompat layout,
        LinearLayoutCompat badgeRow,
        LinearLayoutCompat extraRow,
        LinearLayoutCompat footer,
        TextView notice,
        LinearLayoutCompat hintView,
        LinearLayoutCompat inputRow,
        LinearLayoutCompat listPanel,
        AppCompatImageView logo,
        LinearLayoutCompat searchBar,
        AppCompatImageView tabBar,
        LinearLayoutCompat titleText,
        LinearLayoutCompat sideRow,
        EditText input,
        LinearLayoutCompat toolsBar,
        LinearLayoutCompat endLayout
    ) {
        // The library base constructor must run before any field is set; it takes the root and the
        // number of observed local fields.
        super(bindingComponent, root, localFieldCount);
        this.actionBar = actionBar;
        this.badgeRow = badgeRow;
        this.extraRow = extraRow;
        this.footer = footer;
        this.notice = notice;
        this.hintView = hintView;
        this.inputRow = inputRow;
        this.listPanel = listPanel;
        this.logo = logo;
        this.searchBar = searchBar;
        this.tabBar = tabBar;
        this.titleText = titleText;
        this.sideRow = sideRow;
        this.input = input;
        this.toolsBar = toolsBar;
    }
    /**
     * Second variant; its parameter order differs from the first, so callers must follow this
     * signature rather than the field order.
     */
    public FormBinding(Object bindingComponent, View root, int localFieldCount,
        LinearLayoutCompat actionBar,
        LinearLayoutCompat layout,
        LinearLayoutCompat badgeRow,
        EditText input,
        LinearLayoutCompat extraRow,
        TextView notice,
        TextView tabBar,
        TextView titleText,
        TextView sideRow,
        RecyclerView toolsBar,
        EditText listPanel,
        LinearLayoutCompat footer,
        ConstraintLayout constraintLayout,
        EditText searchBar,
        AppCompatImageView logo,
        LinearLayoutCompat hintView,
        LinearLayoutCompat inputRow
    ) {
        super(bindingComponent, root, localFieldCount);
        this.actionBar = actionBar;
        this.badgeRow = badgeRow;
        this.input = input;
        this.extraRow = extraRow;
        this.notice = notice;
        this.tabBar = tabBar;
        this.titleText = titleText;
        this.sideRow = sideRow;
        this.toolsBar = toolsBar;
        this.listPanel = listPanel;
        this.footer = footer;
        this.searchBar = searchBar;
        this.logo = logo;
        this.hintView = hintView;
        this.inputRow = inputRow;
    }
}
