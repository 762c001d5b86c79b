/*
 * Takes a print adapter through layout and then write to produce a file. When layout finishes, it
 * writes all pages to the given descriptor and, if the write succeeds, passes file to the
 * callback. A cancelled or failed layout or write passes null instead, so each outcome ends in one
 * call with either the file or null.
 */
package app.ui;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;

import app.dialog.DialogViews;

public class PrintAdapterCallback extends DialogViews.LayoutCallback {
    public final PrintDocumentAdapter printAdapter;
    public final ParcelFileDescriptor descriptor;
    public final TabFragment.FileCallback callback;
    public final File file;

    @Override
    public void onLayoutCancelled() {
        super.onLayoutCancelled();
        ((TabFragment.PrintCallback) callback).onFile(null);
    }

    @Override
    public void onLayoutFailed(CharSequence charSequence) {
        super.onLayoutFailed(charSequence);
        ((TabFragment.PrintCallback) callback).onFile(null);
    }

    /**
     * The layout info and changed flag are not used. ALL_PAGES writes the whole document, and the
     * new CancellationSignal is never cancelled here, so the write ends only through the adapter's
     * own callbacks.
     */
    @Override
    public void onLayoutFinished(PrintDocumentInfo printDocumentInfo, boolean z) {
        printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new DialogViews.WriteCallback() {
            public void onWriteCancelled() {
                super.onWriteCancelled();
                ((TabFragment.PrintCallback) callback).onFile(null);
            }

            public void onWriteFailed(CharSequence charSequence) {
                super.onWriteFailed(charSequence);
                ((TabFragment.PrintCallback) callback).onFile(null);
            }

            @Override
            public void onWriteFinished(PageRange[] pages) {
                super.onWriteFinished(pages);
                ((TabFragment.PrintCallback) callback).onFile(file);
            }
        });
    }

    public PrintAdapterCallback(TabFragment tabFragment, PrintDocumentAdapter printDocumentAdapter, ParcelFileDescriptor parcelFileDescriptor, TabFragment.FileCallback fileCallback, File file) {
        printAdapter = printDocumentAdapter;
        descriptor = parcelFileDescriptor;
        callback = fileCallback;
        this.file = file;
    }
}
