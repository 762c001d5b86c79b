/*
 * Keeps the activity's current background color and derives the theme and system bar colors from
 * it. applyColor fills a null color from the day or night resource, picks one of two themes by
 * luminance, notifies observers and can repaint the bars. It repaints them through
 * updateSystemBars, which reads currentColor and so needs applyColor to have run first. The static
 * inflate helpers build data-bound views and hand each one the activity's binding variable.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralatix.neon.R;

import app.host.ActivityInterface;

public class ThemeHelper extends androidx.databinding.BaseObservable {

    public final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Integer.MAX_VALUE stands for no color applied yet, so the first applyColor call does not
     * stop early unless it passes that exact value.
     */
    public int currentColor = Integer.MAX_VALUE;

    public ThemeHelper(androidx.appcompat.app.AppCompatActivity baseActivity) {
        activity = baseActivity;
    }

    public static View inflate(
        ActivityInterface activity,
        @LayoutRes int resource,
        @Nullable ViewGroup parent,
        boolean attachToRoot) {
        // Uses the parent's context when there is a parent, else the activity context. resource
        // must be a data binding layout, since the returned binding is used directly.
        ViewDataBinding binding = androidx.databinding.DataBindingUtil.inflate(
            LayoutInflater.from(parent == null ? activity.getActivityContext() : parent.getContext()),
            resource,
            parent,
            attachToRoot
        );
        binding.setVariable(1, activity.getBindingVariable());
        return binding.getRoot();
    }

    public static View inflateWithInflater(
        ActivityInterface activity,
        LayoutInflater inflater,
        @LayoutRes int resource,
        @Nullable ViewGroup parent,
        boolean attachToRoot) {
        ViewDataBinding binding = androidx.databinding.DataBindingUtil.inflate(
            inflater,
            resource,
            parent,
            attachToRoot
        );
        binding.setVariable(1, activity.getBindingVariable());
        return binding.getRoot();
    }

    @SuppressLint("WrongConstant")
    public void applyColor(@Nullable Integer newColor, boolean updateNavigation) {
        if (newColor == null) {
            // A null color becomes the day or night default, chosen by the night bits of the
            // current configuration.
            newColor = activity.getResources().getColor(isNightMode(null) ? R.color.dark : R.color.light);
        }
        // Repeating the current color returns before anything else, so the bars are not repainted
        // even when updateNavigation is true.
        if (currentColor == newColor) {
            return;
        }
        currentColor = newColor;
        activity.setTheme(isDarkColor(newColor) ? R.style.NEON_Theme_0 : R.style.NEON_Theme_1);
        notifyPropertyChanged(0);

        if (updateNavigation) {
            updateSystemBars();
        }
    }

    public void updateSystemBars() {
        Window window = activity.getWindow();
        int compatUiFlags = View.SYSTEM_UI_FLAG_VISIBLE;
        boolean isDarkColor = isDarkColor(currentColor);
        int androidSDK = Build.VERSION.SDK_INT;
        // Light colors request dark status icons from API 23 and dark navigation icons from API
        // 26, the levels that add these flags; below them a light color is replaced by
        // R.color.dark.
        if (!isDarkColor && androidSDK >= Build.VERSION_CODES.M) compatUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!isDarkColor && androidSDK >= Build.VERSION_CODES.O) compatUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setBackgroundColor(currentColor);
        window.getDecorView().setSystemUiVisibility(compatUiFlags);
        window.setStatusBarColor(
            androidSDK < Build.VERSION_CODES.M && !isDarkColor
                ? activity.getResources().getColor(R.color.dark)
                : currentColor
        );
        // The navigation bar gets the color blended 5% toward white when it is dark and toward
        // black when it is light.
        window.setNavigationBarColor(
            androidSDK < Build.VERSION_CODES.O && !isDarkColor
                ? activity.getResources().getColor(R.color.dark)
                : makeOverlayColor(currentColor, isDarkColor ? Color.WHITE : Color.BLACK)
        );
    }

    // Blends 5% of the overlay into the color, channel by channel.
    private static int makeOverlayColor(int color, int overlay) {
        // Example: a red channel of 200 blended with white gives (int) (200 * 0.95 + 255 * 0.05) =
        // (int) 202.75 = 202.
        return Color.argb(
            (int) (Color.alpha(color) * 0.95F + Color.alpha(overlay) * 0.05F),
            (int) (Color.red(color) * 0.95F + Color.red(overlay) * 0.05F),
            (int) (Color.green(color) * 0.95F + Color.green(overlay) * 0.05F),
            (int) (Color.blue(color) * 0.95F + Color.blue(overlay) * 0.05F)
        );
    }

    public int resolveColorAttr(@AttrRes int attr) {
        // colorMainBG follows applyColor rather than the theme; other attributes return the
        // resolved raw data, which is a color only for color attributes.
        if (attr == R.attr.colorMainBG) {
            return currentColor;
        }
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public boolean isNightMode(@Nullable Configuration configuration) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES;
    }

    public Drawable getDrawableRes(@DrawableRes int resource) {
        return activity.getTheme().getDrawable(resource);
    }

    public int getColorRes(@ColorRes int resource) {
        return activity.getResources().getColor(resource);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // Each view gets its own mutated copy from the constant state, so changing it does not
        // affect other users of the same drawable.
        view.setBackground(drawable.getConstantState().newDrawable().mutate());
    }

    public static boolean isDarkColor(int color) {
        // Luminance runs from 0 for black to 1 for white; mid gray #808080 gives about 0.22 and so
        // counts as dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.4f;
    }
}
