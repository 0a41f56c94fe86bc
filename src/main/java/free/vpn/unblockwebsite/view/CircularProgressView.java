/*
 * Custom view that strokes an arc in the app colour. The setters only store a value and
 * invalidate, and onDraw recomputes the arc bounds on every draw.
 */
package free.vpn.unblockwebsite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import free.vpn.unblockwebsite.R;

/**
 * Ring drawn clockwise from the top over progress percent of the circle; thickness in pixels.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Percent; 0 draws nothing until setProgress is called.
     */
    private float progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(context, R.color.color_app_new));
    }

    public void setThickness(int thickness) {
        paint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the path, so insetting by half the stroke width keeps the whole
        // ring inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is 12 o'clock. Progress 25 sweeps 360*25/100 = 90 degrees, ending at 3
        // o'clock. The value is not clamped, and a sweep of 360 or more draws the full ring.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, paint);
    }
}
