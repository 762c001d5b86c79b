/*
 * Inflates every layout listed in the generated DataBinderMapperImpl into an activity styled
 * NEON_Theme_1 and checks each binding: its root maps back to it, every view it keeps lies inside
 * that root, and it accepts a ThemeHelper as variable 1. Then one colour change must leave pending
 * bindings on exactly the themed layouts and, once the main looper runs, change how they look. A
 * snapshot of each tree's backgrounds, images and colours, taken before the change, is what the
 * later trees are compared with. A second test binds the prompt dialog at once and checks its body
 * got a background.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.DataBinderMapperImpl;
import com.dralatix.neon.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.theme.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class DataBindingLayoutsTest {

  /** The bindings whose layouts have no themed view: they keep the theme without observing it. */
  private static final List<String> UNTHEMED =
      Arrays.asList("AppsBinding", "ListBinding", "ListLayoutBinding", "SingleViewBinding");

  @Test
  public void everyLayoutBindsItsViewsAndFollowsTheTheme() throws Exception {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // Set before setup(), so the style is in place when the activity is created and inflates its
    // views.
    controller.get().setTheme(R.style.NEON_Theme_1);
    AppCompatActivity activity = controller.setup().get();
    FrameLayout shown = new FrameLayout(activity);
    activity.setContentView(shown);
    ThemeHelper theme = new ThemeHelper(activity);
    // Starts from white so that the switch to black later is a real change of colour.
    theme.applyColor(Color.WHITE, false);

    List<ViewDataBinding> bindings = new ArrayList<>();
    for (int i = 0; i < DataBinderMapperImpl.layoutIds.size(); i++) {
      // Keys of layoutIds are layout resource ids; the value is not needed here.
      int layout = DataBinderMapperImpl.layoutIds.keyAt(i);
      // Inflated against the container without attaching it, so the root gets the container's
      // layout params; it is added later, once checked.
      ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), layout, shown, false);
      String name = activity.getResources().getResourceEntryName(layout);
      assertNotNull(name, binding);
      assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
      // Every view a binding keeps is a view of its own layout; an included layout's binding has
      // its root there too.
      for (Class<?> type = binding.getClass(); type != ViewDataBinding.class; type = type.getSuperclass()) {
        for (Field field : type.getDeclaredFields()) {
          if (Modifier.isStatic(field.getModifiers())) continue;
          field.setAccessible(true);
          Object value = field.get(binding);
          // An included layout is kept as its own binding; what must lie in the tree is that
          // binding's root.
          if (value instanceof ViewDataBinding) value = ((ViewDataBinding) value).getRoot();
          if (value instanceof View) {
            assertTrue(name + "." + field.getName(), isIn((View) value, binding.getRoot()));
          } else if (View.class.isAssignableFrom(field.getType())) {
            assertNotNull(name + "." + field.getName(), value);
          }
        }
      }
      // setVariable returns true only when the layout declares the variable with id 1, so every
      // layout must take the theme.
      assertTrue(name, binding.setVariable(1, theme));
      // Bound later on the main thread, once shown.
      assertTrue(name, binding.hasPendingBindings() || UNTHEMED.contains(binding.getClass().getSimpleName()));
      shown.addView(binding.getRoot());
      bindings.add(binding);
    }
    // The number of layouts known to the mapper; adding or removing a layout changes it.
    assertEquals(59, bindings.size());
    // Runs the scheduled rebinds so every binding starts the comparison in a bound state.
    shadowOf(Looper.getMainLooper()).idle();

    List<Object> before = new ArrayList<>();
    for (ViewDataBinding binding : bindings) {
      assertFalse(binding.getClass().getSimpleName(), binding.hasPendingBindings());
      before.add(looks(binding.getRoot()));
    }
    theme.applyColor(Color.BLACK, false);
    for (int i = 0; i < bindings.size(); i++) {
      ViewDataBinding binding = bindings.get(i);
      String name = binding.getClass().getSimpleName();
      // Exactly the themed bindings go dirty on the colour change, and the ones in UNTHEMED stay
      // clean.
      assertEquals(name, !UNTHEMED.contains(name), binding.hasPendingBindings());
    }
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < bindings.size(); i++) {
      ViewDataBinding binding = bindings.get(i);
      String name = binding.getClass().getSimpleName();
      assertFalse(name, binding.hasPendingBindings());
      // Every themed tree must differ in at least one background, image or colour from the
      // snapshot taken under white.
      if (!UNTHEMED.contains(name)) assertFalse(name, before.get(i).equals(looks(binding.getRoot())));
    }
    // The include's views were themed by its parent binding too.
    TextView empty = null;
    for (ViewDataBinding binding : bindings) {
      // ntxt comes from an included layout, so it is looked up in the whole tree rather than
      // through a binding field.
      if (binding instanceof FileManagerBinding) empty = binding.getRoot().findViewById(R.id.ntxt);
    }
    assertEquals(theme.resolveColorAttr(R.attr.colorMainFG), empty.getCurrentTextColor());
    // The list is drawn over that empty-state text, which a full list's opaque background hides.
    ViewGroup layer = (ViewGroup) empty.getParent();
    // A later child draws over an earlier one, so the list's index must be above the empty-state
    // text's.
    assertTrue(layer.indexOfChild(layer.findViewById(R.id.list)) > layer.indexOfChild(empty));
    assertEquals(PixelFormat.OPAQUE, activity.getDrawable(R.drawable.bg_full).getOpacity());
  }

  @Test
  public void promptBodyTakesTheThemedScrollBackground() {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(R.style.NEON_Theme_1);
    AppCompatActivity activity = controller.setup().get();
    // Inflated without a parent, then executePendingBindings applies the theme at once, with no
    // need to run the looper.
    TermsDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_prompt, null, false);
    binding.setVariable(1, new ThemeHelper(activity));
    binding.executePendingBindings();
    assertNotNull(((View) binding.sectionOne).getBackground());
  }

  private static boolean isIn(View view, View root) {
    // Climbs parents from the view until it meets root, giving true at once when view is root
    // itself; reaching a parent that is not a View, or null, means it lies outside.
    for (ViewParent at = view.getParent(); view != root; at = at.getParent()) {
      if (!(at instanceof View)) return false;
      view = (View) at;
    }
    return true;
  }

  /** What the theme sets on a tree: backgrounds, images, text and tint colours. */
  private static String looks(View view) {
    StringBuilder looks = new StringBuilder();
    // Drawables are compared by identity, since drawable objects don't define equals; a new
    // drawable instance counts as a change.
    looks.append(System.identityHashCode(view.getBackground())).append(view.getBackgroundTintList());
    if (view instanceof TextView) looks.append(((TextView) view).getCurrentTextColor());
    if (view instanceof ProgressBar) looks.append(((ProgressBar) view).getIndeterminateTintList());
    if (view instanceof ImageView) {
      looks.append(System.identityHashCode(((ImageView) view).getDrawable())).append(((ImageView) view).getImageTintList());
    }
    if (view instanceof ViewGroup) {
      // Appends each child's string in order, so any change anywhere in the tree alters the
      // result.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) looks.append(looks(((ViewGroup) view).getChildAt(i)));
    }
    return looks.toString();
  }
}
