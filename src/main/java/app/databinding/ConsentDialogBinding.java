/*
 * Applies the theme's main foreground and background colours to a consent dialog. Backgrounds
 * become solid ColorDrawables of the background colour, texts take the foreground colour, and one
 * layout gets a background tint on API 21 and later. The theme model arrives through setVariable
 * or setModel, which register it at local field 0 and set dirty bit 0; change callbacks with field
 * id 0 set the same bit. executeBindings snapshots and clears the flags under the lock, so changes
 * made while it runs are kept for the next pass.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class ConsentDialogBinding extends FormBaseBinding {

    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.consent_crash, 7);
        VIEWS_WITH_IDS.put(R.id.consent_crash_tick, 8);
        VIEWS_WITH_IDS.put(R.id.consent_docs_view, 9);
        VIEWS_WITH_IDS.put(R.id.consent_docs_prog, 10);
        // There are twelve slots in all, indexes 0 to 11. These five ids fill slots 7 to 11 by
        // view lookup.
        VIEWS_WITH_IDS.put(R.id.consent_agree, 11);
    }

    public final TextView titleText;
    public final TextView footerText;
    public final ConstraintLayout rootLayout;
    // Bit 0: theme model changed, bit 1: everything invalidated.
    public long mDirtyFlags = -1L;

    public ConsentDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEWS_WITH_IDS));
    }

    private ConsentDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine of the mapped views go to the superclass in this order. The fields it stores them
        // in are read back below with casts to View, WebView and ConstraintLayout.
        super(bindingComponent, root, 1,
                (TextView) bindings[11],
                (LinearLayoutCompat) bindings[7],
                (AppCompatCheckBox) bindings[8],
                (View) bindings[4],
                (WebView) bindings[6],
                (ConstraintLayout) bindings[5],
                (ProgressBar) bindings[10],
                (TextView) bindings[2],
                (ConstraintLayout) bindings[9]);
        ((View) this.separator).setTag(null);
        ((WebView) this.leadingView).setTag(null);
        ((ConstraintLayout) this.trailingView).setTag(null);
        this.hint.setTag(null);
        // Slot 0 is the layout root, kept here as rootLayout so it can be given the background
        // colour.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.footerText = (TextView) bindings[3];
        this.footerText.setTag(null);
        // Registers this binding on the root view so it can be looked up from that view later.
        root.setTag(R.id.dataBinding, this);
        // Replaces the initial flags with bit 1 and schedules the first pass, which applies every
        // colour.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ThemeHelper theme = this.model;
        int mainFGAttrColor = 0;
        int mainBGAttrColor = 0;
        // With no theme both colours stay 0, so the views receive transparent ColorDrawables and a
        // fully transparent text colour. For example, dirtyFlags 2 gives 2 & 3 = 2, which still
        // enters the apply block below.
        if ((dirtyFlags & 3L) != 0L && theme != null) {
            mainFGAttrColor = theme.resolveColorAttr(R.attr.colorMainFG);
            mainBGAttrColor = theme.resolveColorAttr(R.attr.colorMainBG);
        }
        if ((dirtyFlags & 3L) != 0L) {
            ThemeHelper.setBackgroundDrawable((View) this.separator, new ColorDrawable(mainBGAttrColor));
            ThemeHelper.setBackgroundDrawable((WebView) this.leadingView, new ColorDrawable(mainBGAttrColor));
            this.hint.setTextColor(mainFGAttrColor);
            // The hint's highlight colour is the background colour, while its text uses the
            // foreground colour.
            this.hint.setHighlightColor(mainBGAttrColor);
            ThemeHelper.setBackgroundDrawable(this.rootLayout, new ColorDrawable(mainBGAttrColor));
            this.titleText.setTextColor(mainFGAttrColor);
            this.footerText.setTextColor(mainFGAttrColor);
            // setBackgroundTintList exists only from API 21, so older devices skip the tint.
            if (SDK_INT >= 21) {
                ((ConstraintLayout) this.trailingView).setBackgroundTintList(ColorStateList.valueOf(mainBGAttrColor));
            }
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return themeModelOnFieldChange((ThemeHelper) object, fieldId);
            default:
                return false;
        }
    }

    private boolean themeModelOnFieldChange(ThemeHelper themeModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variableValue) {
        boolean dataSet = true;
        // Variable id 1 is the theme model; any other id returns false so the caller knows the
        // value was not taken.
        if (1 == variableId) {
            setModel((ThemeHelper) variableValue);
        } else {
            dataSet = false;
        }

        return dataSet;
    }

    public void setModel(ThemeHelper Model) {
        // Registration at local field 0 comes first, so the model's change callbacks route to
        // onFieldChange case 0 before the flag is set and the rebind is requested.
        updateRegistration(0, Model);
        this.model = Model;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);

        requestRebind();
    }

}
