/*
 * Base for the search-style bindings: it holds ten view fields and the current ThemeHelper, and
 * offers three constructors that decide which incoming view lands in which field.
 * ColorPickerBinding uses the first constructor, SearchBarBinding the second and QrScannerBinding
 * the third, each passing the ViewDataBinding arguments straight through. Views whose type differs
 * across layouts are kept in Object fields, and a subclass must cast them back to the exact type
 * its constructor received. For example, contentLayout is a ConstraintLayout for the color picker,
 * an EditText for the search bar and a DecoratedBarcodeView for the QR scanner.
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

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import app.widget.ColorPickerView;
import com.dralatix.neon.view.EditText;

public abstract class SearchBaseBinding extends ViewDataBinding {
    public final LinearLayoutCompat barLayout;
    public final AppCompatImageView clearButton;
    // Fields typed as Object hold views whose type differs between the layouts sharing this base
    public final Object contentLayout;
    public final LinearLayoutCompat suggestionsLayout;
    public final LinearLayoutCompat bottomLayout;
    public final Object inputField;
    public final Object listLayout;
    public final Object rootOverlay;
    public final LinearLayoutCompat scanLayout;
    public final Object resultsList;
    /**
     * Set by each subclass's setVariable and read at the start of its executeBindings; null until
     * the theme variable is first set.
     */
    public ThemeHelper themeResources;

    /**
     * Used for the color picker, assigning by position: the ConstraintLayout received as
     * contentLayout goes into inputField, listLayout into rootOverlay, scanBottomLayout into
     * listLayout and pickerLayout into contentLayout.
     */
    public SearchBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                             LinearLayoutCompat barLayout,
                             LinearLayoutCompat backLayout, ConstraintLayout contentLayout,
                             LinearLayoutCompat bottomLayout, AppCompatImageView clearButton,
                             ConstraintLayout inputLayout, LinearLayoutCompat inputFullLayout,
                             ConstraintLayout listLayout, LinearLayoutCompat suggestionsLayout,
                             RecyclerView resultsList, LinearLayoutCompat scanLayout,
                             LinearLayoutCompat scanBottomLayout, ColorPickerView hslColorPicker,
                             ConstraintLayout pickerContentLayout, ConstraintLayout pickerLayout) {
        // The local field count sets how many observed objects the binding can register; every
        // subclass here passes 1, for its ThemeHelper.
        super(_bindingComponent, _root, _localFieldCount);
        this.barLayout = barLayout;
        this.inputField = contentLayout;
        this.bottomLayout = bottomLayout;
        this.clearButton = clearButton;
        this.rootOverlay = listLayout;
        this.suggestionsLayout = suggestionsLayout;
        this.resultsList = resultsList;
        this.scanLayout = scanLayout;
        this.listLayout = scanBottomLayout;
        this.contentLayout = pickerLayout;
    }

    /**
     * Used for the search bar: each stored field takes the parameter of the same name, with
     * inputField a TextView and contentLayout an EditText.
     */
    public SearchBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                             LinearLayoutCompat barLayout, LinearLayoutCompat findBar,
                             LinearLayoutCompat bottomLayout, LinearLayoutCompat pickBar,
                             TextView inputField, LinearLayoutCompat suggestionsLayout,
                             LinearLayoutCompat scanLayout, AppCompatImageView clearButton,
                             LinearLayoutCompat listLayout, AppCompatImageView profileIcon,
                             LinearLayoutCompat rootOverlay, LinearLayoutCompat searchClear,
                             EditText contentLayout, LinearLayoutCompat resultsList,
                             LinearLayoutCompat toolBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barLayout = barLayout;
        this.bottomLayout = bottomLayout;
        this.inputField = inputField;
        this.suggestionsLayout = suggestionsLayout;
        this.scanLayout = scanLayout;
        this.clearButton = clearButton;
        this.listLayout = listLayout;
        this.rootOverlay = rootOverlay;
        this.contentLayout = contentLayout;
        this.resultsList = resultsList;
    }

    /**
     * Used for the QR scanner: listLayout is an EditText, rootOverlay a ProgressBar, contentLayout
     * the barcode view and inputField a ConstraintLayout, so casts in that subclass must match
     * these types.
     */
    public SearchBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                             EditText listLayout, LinearLayoutCompat barLayout,
                             AppCompatImageView clearButton, LinearLayoutCompat inputNill,
                             LinearLayoutCompat bottomLayout, LinearLayoutCompat inputVoice,
                             AppCompatImageView inputVoiceIcon, ProgressBar rootOverlay,
                             View qrbox, DecoratedBarcodeView contentLayout,
                             LinearLayoutCompat suggestionsLayout, LinearLayoutCompat scanLayout,
                             AppCompatImageView qrcodeFlashIcon, ConstraintLayout inputField,
                             RecyclerView resultsList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listLayout = listLayout;
        this.barLayout = barLayout;
        this.clearButton = clearButton;
        this.bottomLayout = bottomLayout;
        this.rootOverlay = rootOverlay;
        this.contentLayout = contentLayout;
        this.suggestionsLayout = suggestionsLayout;
        this.scanLayout = scanLayout;
        this.inputField = inputField;
        this.resultsList = resultsList;
    }
}
