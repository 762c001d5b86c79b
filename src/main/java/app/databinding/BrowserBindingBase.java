/*
 * Gives subclasses one place to turn the main layout's many mapped views into named fields. A
 * subclass passes every view in a fixed order, and the constructor copies some of them into fields
 * by position. The field names, not the parameter names, tell what each view is used for.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import com.dralatix.neon.view.EditText;
import com.dralatix.neon.view.NeonView;

/**
 * Abstract holder for the main layout's views. The model field is public and is not set in this
 * class.
 */
public abstract class BrowserBindingBase extends ViewDataBinding {
    public ThemeHelper mModel;

    public final AppCompatImageView backButton;
    public final LinearLayoutCompat tabHomeButton;
    public final LinearLayoutCompat swapButton;
    public final LinearLayoutCompat profileButton;
    public final LinearLayoutCompat tabMenuButton;
    public final LinearLayoutCompat loveButton;
    public final View divider;
    public final LinearLayoutCompat findInputRow;
    public final EditText findInput;
    public final TextView emptyLabel;
    public final LinearLayoutCompat findExtraButton;
    public final LinearLayoutCompat findPrevButton;
    public final LinearLayoutCompat findNextButton;
    public final RecyclerView recyclerList;
    public final NeonView neonView;
    public final ProgressBar loadingBar;
    public final LinearLayoutCompat thumbnailRow;
    public final View dividerLine;
    public final LinearLayoutCompat actionRow;
    public final LinearLayoutCompat tabCountButton;
    public final LinearLayoutCompat findBar;
    public final LinearLayoutCompat findCloseButton;
    public final AppCompatImageView findExtraIcon;
    public final TextView findCount;
    public final TextView tabCount;
    public final LinearLayoutCompat bottomRow;

    /**
     * Fields are filled by position, not by matching parameter name. backButton takes menuButton,
     * tabHomeButton takes headerTabs, swapButton takes rowTabs and profileButton takes footerTabs. loadingBar
     * takes menuLayouts, the second ProgressBar, thumbnailRow takes separator6 and bottomRow takes
     * subSidebar; findCloseButton takes typeRow. Where neighbouring parameters
     * share a type, swapping arguments changes which view a field holds without any compile error.
     */
    public BrowserBindingBase(Object component, View root, int localFieldCount, final LinearLayoutCompat toolbarContainer, final AppCompatImageView backButton, final TextView actionButton, final AppCompatImageView menuButton, final LinearLayoutCompat headerTabs, final LinearLayoutCompat rowTabs, final LinearLayoutCompat footerTabs, final LinearLayoutCompat statusBar, final LinearLayoutCompat thumbnailContainer, final ConstraintLayout layoutRoot, final View separator1, final LinearLayoutCompat genreRow, final EditText layoutControls, final TextView layoutIndicators, final LinearLayoutCompat layoutMain, final LinearLayoutCompat layoutAside, final LinearLayoutCompat layoutSection, final RecyclerView footerMenu, final ConstraintLayout menuLayout, final NeonView topLayout, final AppCompatImageView menuTop, final ProgressBar menuBottom, final ProgressBar menuLayouts, final LinearLayoutCompat actionMode, final AppCompatImageView searchGenre, final LinearLayoutCompat sectionContainer, final View separator4, final LinearLayoutCompat separator6, final AppCompatImageView separator5, final LinearLayoutCompat templateCard, final LinearLayoutCompat typeRow, final LinearLayoutCompat toolbar, final LinearLayoutCompat tabBar, final AppCompatImageView separator7, final TextView separator10, final TextView separator8, final LinearLayoutCompat sidebar, final LinearLayoutCompat subSidebar, final ConstraintLayout separator2) {
        // localFieldCount sizes ViewDataBinding's table of observed local fields; a subclass
        // passes the number of fields it registers through updateRegistration.
        super(component, root, localFieldCount);
        this.backButton = menuButton;
        this.tabHomeButton = headerTabs;
        this.swapButton = rowTabs;
        this.profileButton = footerTabs;
        // The right-hand names are the layout's own: tabMenuButton takes statusBar, loveButton
        // takes thumbnailContainer and divider takes separator1.
        this.tabMenuButton = statusBar;
        this.loveButton = thumbnailContainer;
        this.divider = separator1;
        // The find row takes genreRow, its input takes layoutControls and the empty label takes
        // layoutIndicators.
        this.findInputRow = genreRow;
        this.findInput = layoutControls;
        this.emptyLabel = layoutIndicators;
        // The find buttons take layoutMain, layoutAside and layoutSection in that order. All three
        // are LinearLayoutCompat, so a swapped pair would still compile.
        this.findExtraButton = layoutMain;
        this.findPrevButton = layoutAside;
        this.findNextButton = layoutSection;
        // The list takes footerMenu, and neonView takes topLayout.
        this.recyclerList = footerMenu;
        this.neonView = topLayout;
        this.loadingBar = menuLayouts;
        // actionRow takes actionMode, tabCountButton takes sectionContainer and dividerLine takes
        // separator4.
        this.actionRow = actionMode;
        this.tabCountButton = sectionContainer;
        this.dividerLine = separator4;
        this.thumbnailRow = separator6;
        // findBar takes templateCard.
        this.findBar = templateCard;
        this.findCloseButton = typeRow;
        // findExtraIcon takes separator7. findCount and tabCount take the TextViews separator10
        // and separator8, which sit next to each other in the parameter list.
        this.findExtraIcon = separator7;
        this.findCount = separator10;
        this.tabCount = separator8;
        this.bottomRow = subSidebar;
    }
}
