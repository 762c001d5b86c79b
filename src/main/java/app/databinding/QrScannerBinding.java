/*
 * Themes a QR-scanning search screen: the text field, the root and input backgrounds and two glyph
 * icons follow a ThemeHelper. The constructor maps 19 slots, hands fifteen views to the third
 * SearchBaseBinding constructor and keeps four of its own, then calls invalidateAll. setVariable
 * and change callbacks from the registered ThemeHelper set bit 1 of dirtyFlags. executeBindings
 * consumes the flags under the lock and applies the resolved colours and drawables. The barcode
 * view, progress bar and other scanner views are stored in the base but not touched by
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dralatix.neon.R;
import com.dralatix.neon.view.EditText;

public class QrScannerBinding extends SearchBaseBinding {
    /**
     * Slots 5 to 18 hold views found by id; for example R.id.suggestions goes to slot 12, which
     * the base stores as resultsList, and R.id.scan goes to slot 13, stored as inputField.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.input_icon, 5);
        VIEW_IDS.put(R.id.input_nill, 6);
        VIEW_IDS.put(R.id.input_qrcode, 7);
        VIEW_IDS.put(R.id.input_voice, 8);
        VIEW_IDS.put(R.id.input_voice_icon, 9);
        VIEW_IDS.put(R.id.input_voice_init, 10);
        VIEW_IDS.put(R.id.input_full, 11);
        VIEW_IDS.put(R.id.suggestions, 12);
        VIEW_IDS.put(R.id.scan, 13);
        VIEW_IDS.put(R.id.qrcode, 14);
        VIEW_IDS.put(R.id.qrbox, 15);
        VIEW_IDS.put(R.id.qrcode_close, 16);
        VIEW_IDS.put(R.id.qrcode_flash, 17);
        VIEW_IDS.put(R.id.qrcode_flash_icon, 18);
    }
    public long dirtyFlags;
    public final AppCompatImageView qrcodeIcon;
    public final LinearLayoutCompat inputLayout;
    public final AppCompatImageView clearIcon;
    public final ConstraintLayout rootLayout;

    public QrScannerBinding(DataBindingComponent bindingComponent, View root) {
        // Nineteen slots, indices 0 to 18: 5 to 18 are found through VIEW_IDS, while 0 to 4 fill
        // the text field and the four fields kept here.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, VIEW_IDS));
    }

    private QrScannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third base constructor stores slot 2, an EditText, in the Object field listLayout,
        // which is why executeBindings casts listLayout to EditText. Slot 10, a ProgressBar,
        // becomes rootOverlay and slot 14, the DecoratedBarcodeView, becomes contentLayout.
        super(bindingComponent, root, 1,
                (EditText) bindings[2],
                (LinearLayoutCompat) bindings[11],
                (AppCompatImageView) bindings[5],
                (LinearLayoutCompat) bindings[6],
                (LinearLayoutCompat) bindings[7],
                (LinearLayoutCompat) bindings[8],
                (AppCompatImageView) bindings[9],
                (ProgressBar) bindings[10],
                (View) bindings[15],
                (DecoratedBarcodeView) bindings[14],
                (LinearLayoutCompat) bindings[16],
                (LinearLayoutCompat) bindings[17],
                (AppCompatImageView) bindings[18],
                (ConstraintLayout) bindings[13],
                (RecyclerView) bindings[12]);
        // All bits set until invalidateAll below replaces them with 2.
        this.dirtyFlags = -1L;
        ((EditText) this.listLayout).setTag(null);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        rootLayout.setTag(null);
        this.inputLayout = ((LinearLayoutCompat) bindings[1]);
        inputLayout.setTag(null);
        this.qrcodeIcon = ((AppCompatImageView) bindings[3]);
        qrcodeIcon.setTag(null);
        this.clearIcon = ((AppCompatImageView) bindings[4]);
        clearIcon.setTag(null);
        // Registers this binding on the root under R.id.dataBinding before the first rebind is
        // requested.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeThemeResources((ThemeHelper) object, fieldId);
        }
        return false;
    }

    private boolean onChangeThemeResources(ThemeHelper themeResources, int fieldId) {
        // Only fieldId 0 sets the theme bit; other property ids return false and trigger nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            updateRegistration(0, (ThemeHelper) variable);
            this.themeResources = ((ThemeHelper) variable);
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int ColorInfoFG = 0;
        android.graphics.drawable.Drawable DrawableGlyphQrcode = null;
        android.graphics.drawable.Drawable DrawableGlyphXmark = null;
        ThemeHelper themeResources = this.themeResources;
        int ColorMainFG = 0;
        int ColorMainBG = 0;
        android.graphics.drawable.Drawable DrawableBgAddress = null;
        // Both blocks test the same mask 3, so a pass with only bit 1 or only bit 2 set does the
        // full resolve and apply.
        if ((dirtyFlags & 3) != 0) {
            if (themeResources != null) {
                ColorInfoFG = themeResources.resolveColorAttr(R.attr.colorInfoFG);
                DrawableGlyphQrcode = themeResources.getDrawableRes(R.drawable.fa_light_qrcode);
                DrawableGlyphXmark = themeResources.getDrawableRes(R.drawable.fa_light_xmark);
                ColorMainFG = themeResources.resolveColorAttr(R.attr.colorMainFG);
                ColorMainBG = themeResources.resolveColorAttr(R.attr.colorMainBG);
                DrawableBgAddress = themeResources.getDrawableRes(R.drawable.bg_address_bar);
            }
        }
        // No tint lists are set here, so there is no API 21 check and both icons show their
        // drawables' own colours. clearIcon gets the xmark glyph.
        if ((dirtyFlags & 3) != 0) {
            ((EditText) this.listLayout).setTextColor(ColorMainFG);
            ((EditText) this.listLayout).setHintTextColor(ColorInfoFG);
            // rootLayout gets a plain colour rather than a theme drawable, so only colorMainBG
            // controls the screen background.
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new android.graphics.drawable.ColorDrawable(ColorMainBG));
            ThemeHelper.setBackgroundDrawable(this.inputLayout, DrawableBgAddress);
            this.qrcodeIcon.setImageDrawable(DrawableGlyphQrcode);
            this.clearIcon.setImageDrawable(DrawableGlyphXmark);
        }
    }
}
