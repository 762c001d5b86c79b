/*
 * Abstract base holding an image view, a text view and the current theme for bindings of
 * image-and-text layouts. Its two constructors differ only in the order of the two view
 * parameters, and each stores both views after the library constructor.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ThemedBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView imageView;
    @NonNull
    public final android.widget.TextView textView;
    /**
     * Not final, because subclasses assign it from setVariable.
     */
    public app.theme.ThemeHelper themeModel;

    public ThemedBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView imageView, android.widget.TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.textView = textView;
    }
    public ThemedBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView textView, androidx.appcompat.widget.AppCompatImageView imageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
        this.imageView = imageView;
    }
}
