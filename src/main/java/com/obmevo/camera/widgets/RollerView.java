/*
 * Draws vertical lines every 12 dp across the middle half of the view's height, starting at
 * offset. setStep keeps the offset within one spacing, so the pattern can shift endlessly either
 * way.
 */
package com.obmevo.camera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom roller: evenly spaced lines that setStep shifts sideways, wrapping around.
 */
public class RollerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = 12 * density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
    }

    public void setStep(float dx) {
        // The double modulo keeps negative steps in range: with spacing 24 and offset 5, a step of
        // -10 gives (-5 % 24 + 24) % 24 = 19.
        offset = ((offset + dx) % spacing + spacing) % spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float x = offset; x < getWidth(); x += spacing) {
            canvas.drawLine(x, getHeight() * 0.25f, x, getHeight() * 0.75f, paint);
        }
    }
}
