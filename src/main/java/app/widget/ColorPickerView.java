/*
 * Draws an HSV colour wheel and turns touches into picks. onSizeChanged works out the geometry and
 * shaders, onDraw paints the disc, ring and markers from hsv, and onTouchEvent writes hsv, redraws
 * and notifies the listener. Because hsv is the only colour state, setColor just overwrites it and
 * redraws.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.listener.ColorSelectionListener;

/**
 * Colour wheel: the inner disc picks hue (angle) and saturation (distance from the centre), the
 * outer ring picks brightness (angle, clockwise from the right from dark to full). Every pick is
 * reported to the selection listener as an int colour.
 */
public class ColorPickerView extends View {

    /**
     * Seven evenly spread stops put the colours 60 degrees apart, matching HSV hue in degrees, and
     * red at both ends closes the wheel without a seam.
     */
    public static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    public final float[] hsv = {0f, 0f, 1f};
    public final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ColorSelectionListener listener;
    // 1 = disc, 2 = ring, 0 = the touch started outside both
    public int touchZone;
    public float centerX, centerY, discRadius, ringWidth;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColorSelectionListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Overwrites all three components without calling the listener, so only touches report picks;
     * getColor always returns the colour fully opaque.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // With w=400 and h=300 the radius is 150, ringWidth 27 and discRadius 109.5, so the ring
        // stroke centred at 136.5 spans 123 to 150, leaving half a ring width of gap.
        float radius = Math.min(w, h) / 2f;
        ringWidth = radius * 0.18f;
        discRadius = radius - ringWidth * 1.5f;
        // Only a view with zero width or height gets here, and onDraw then draws nothing.
        if (discRadius <= 0) return;
        discPaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        whitePaint.setShader(new RadialGradient(centerX, centerY, discRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        ringPaint.setStrokeWidth(ringWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (discRadius <= 0) return;
        canvas.drawCircle(centerX, centerY, discRadius, discPaint);
        canvas.drawCircle(centerX, centerY, discRadius, whitePaint);
        float ringRadius = discRadius + ringWidth;
        // This shader depends on the current hue and saturation, so it is rebuilt on every draw:
        // black at angle 0, rising to full brightness just before a full turn.
        ringPaint.setShader(new SweepGradient(centerX, centerY, Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f})));
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        // markers: the picked hue/saturation in the disc and the brightness on the ring
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        double hue = Math.toRadians(hsv[0]);
        canvas.drawCircle(centerX + (float) Math.cos(hue) * hsv[1] * discRadius,
                centerY + (float) Math.sin(hue) * hsv[1] * discRadius, ringWidth / 3f, markerPaint);
        // Brightness maps to an angle the same way touches read it, so 0.25 puts the marker a
        // quarter turn clockwise, below the centre.
        double value = hsv[2] * 2 * Math.PI;
        canvas.drawCircle(centerX + (float) Math.cos(value) * ringRadius,
                centerY + (float) Math.sin(value) * ringRadius, ringWidth / 3f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX, dy = event.getY() - centerY;
        float distance = (float) Math.hypot(dx, dy);
        // clockwise angle from the right, 0 to 1
        float turn = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360 / 360);
        // The zone is chosen only on touch-down; a touch below the centre gives turn 0.25, which
        // means hue 90 in the disc and brightness 0.25 on the ring.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The ring zone reaches discRadius + 1.5 ringWidth, the ring's outer edge, so touches
            // in the gap also count as ring.
            touchZone = distance <= discRadius ? 1 : distance <= discRadius + ringWidth * 1.5f ? 2 : 0;
        }
        // Leaving the down event unconsumed means the rest of that gesture is not delivered here.
        if (touchZone == 0) return false;
        if (touchZone == 1) {
            hsv[0] = turn * 360;
            hsv[1] = Math.min(1f, distance / discRadius);
            // a pick in the disc on a black colour would stay black, so it lights up fully
            if (hsv[2] == 0f) hsv[2] = 1f;
        } else {
            hsv[2] = turn;
        }
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        if (listener != null) listener.onColorSelected(getColor());
        return true;
    }
}
