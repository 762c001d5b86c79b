/*
 * Declares public subclasses of PrintDocumentAdapter's layout and write result callbacks. They add
 * nothing, so every callback method keeps the superclass implementation.
 */
package app.dialog;

import android.print.PrintDocumentAdapter;

/**
 * Print result callbacks for the print chain (app.ui.PrintAdapterCallback); the layout result
 * leads on to the write, whose result reports the file.
 */
public class DialogViews {

    public static class LayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {
    }

    public static class WriteCallback extends PrintDocumentAdapter.WriteResultCallback {
    }
}
