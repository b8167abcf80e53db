/*
 * Paints a strip rangeDegrees wide, centred on the current heading, with long ticks and direction
 * letters every 45 degrees, short ticks every 15 degrees between them, and an optional centre bar.
 * Each setter stores its value and calls invalidate so that onDraw repaints. getDirection is
 * static and also gives CompassHelper its direction text.
 */
package com.obmevo.camera.utils_Lava;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal compass strip: tick lines and direction letters of the headings in range, with
 * the current heading at its centre.
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degrees;
    private float rangeDegrees = 180;
    private boolean showMarker = true;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The direction letters nearest to a heading: 123 gives SE.
     */
    public static String getDirection(float degrees) {
        // Normalising to 0..360 first lets negative headings work: -30 becomes 330, and 330/45 =
        // 7.33 rounds to 7, NW. 350 rounds to 8, which % 8 wraps to N.
        return DIRECTIONS[Math.round((degrees % 360 + 360) % 360 / 45) % 8];
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float height = getHeight();
        float pixelsPerDegree = getWidth() / rangeDegrees;
        // a tick every 15 degrees, with letters every 45
        for (int d = (int) Math.ceil((degrees - rangeDegrees / 2) / 15) * 15; d <= degrees + rangeDegrees / 2; d += 15) {
            // With heading 100, range 180 and width 360 px, d runs from ceil(10/15)*15 = 15 up to
            // 180 and each degree is 2 px, so d = 15 sits 170 px left of centre.
            float x = centre + (d - degrees) * pixelsPerDegree;
            if (d % 45 == 0) {
                canvas.drawLine(x, height * 0.65f, x, height, linePaint);
                canvas.drawText(getDirection(d), x, height * 0.5f, textPaint);
            } else {
                canvas.drawLine(x, height * 0.8f, x, height, linePaint);
            }
        }
        if (showMarker) {
            // The bar is painted with the text paint, so it takes the text colour; it is twice the
            // line width wide.
            canvas.drawRect(centre - linePaint.getStrokeWidth(), 0, centre + linePaint.getStrokeWidth(), height, textPaint);
        }
    }
}
