/*
 * Declares the shared shape of the main screen binding: final references to its panels, logo,
 * search field, title and a root container, plus the theme object that the concrete binding reads
 * from. The constructor receives every view from the subclass in one call. It passes only the
 * component, the inflated root and the observed-field count on to ViewDataBinding. Five of its
 * view arguments are accepted but not kept in any field: findBar, pickBar, profileIcon,
 * searchClear and toolBar.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.view.EditText;

import app.theme.ThemeHelper;

public abstract class MainLayoutBaseBinding extends ViewDataBinding {
  public final LinearLayoutCompat panelAddress;

  public final LinearLayoutCompat panelBottom;

  public final LinearLayoutCompat panelFooter;

  public final LinearLayoutCompat panelMenu;

  public final LinearLayoutCompat panelPick;

  public final LinearLayoutCompat panelPlayback;

  public final LinearLayoutCompat panelQueue;

  public final LinearLayoutCompat panelSearch;

  public final LinearLayoutCompat panelTop;

  public final AppCompatImageView logoImage;

  /**
   * Holds the LinearLayoutCompat passed as the first view argument. This is not the inflated root
   * View that goes to the super constructor.
   */
  public final LinearLayoutCompat root;

  public final EditText searchInput;

  public final TextView titleText;

  /**
   * Assigned by the subclass's setVariable, and null until a theme is bound.
   */
  public ThemeHelper mViewModel;

  public MainLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayoutCompat root, LinearLayoutCompat findBar, LinearLayoutCompat panelTop,
      LinearLayoutCompat pickBar, TextView titleText, LinearLayoutCompat panelPlayback,
      LinearLayoutCompat panelSearch, LinearLayoutCompat panelQueue, LinearLayoutCompat panelPick,
      AppCompatImageView logoImage, LinearLayoutCompat panelMenu, AppCompatImageView profileIcon,
      LinearLayoutCompat panelFooter, LinearLayoutCompat searchClear, EditText searchInput,
      LinearLayoutCompat panelAddress, LinearLayoutCompat panelBottom, LinearLayoutCompat toolBar) {
    // _localFieldCount tells ViewDataBinding how many observed registration slots the subclass
    // will use.
    super(_bindingComponent, _root, _localFieldCount);
    this.panelAddress = panelAddress;
    this.panelBottom = panelBottom;
    this.panelFooter = panelFooter;
    this.panelMenu = panelMenu;
    this.panelPick = panelPick;
    this.panelPlayback = panelPlayback;
    this.panelQueue = panelQueue;
    this.panelSearch = panelSearch;
    this.panelTop = panelTop;
    this.logoImage = logoImage;
    this.root = root;
    this.searchInput = searchInput;
    this.titleText = titleText;
  }
}
