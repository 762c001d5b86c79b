/*
 * Shows the "data" argument as a QR code. onViewCreated reads the argument, asks encode for a
 * bitmap about 240dp square and puts it in the R.id.code image, and it dismisses the dialog if
 * encoding throws. encode turns ZXing's BitMatrix into a black-and-white ARGB bitmap, one pixel
 * per matrix cell.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.neon.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.theme.ThemeHelper;
import app.theme.UiUtils;

/**
 * Shows the "data" argument (a link) as a QR code image.
 */
public class QrCodeDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String data = args == null ? null : args.getString("data");
        ImageView code = view.findViewById(R.id.code);
        // The converted size is truncated to int and used for both width and height.
        int size = (int) UiUtils.dpToPx(240, view.getContext());
        try {
            code.setImageBitmap(encode(data, size));
        } catch (WriterException | IllegalArgumentException e) {
            // Nothing to show without a code.
            dismiss();
        }
    }

    /**
     * Draws the QR code of data as a size x size bitmap, dark modules on white.
     */
    public static Bitmap encode(String data, int size) throws WriterException {
        // ZXing's writer scales the code to fit the requested size, and it may return a larger
        // matrix when the code needs more modules. The bitmap therefore takes its size from the
        // matrix.
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth(), height = matrix.getHeight();
        // Row-major layout: pixel (x, y) sits at y * width + x, so with width 480, pixel (3, 2) is
        // at index 963.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows lie back to back in pixels.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
