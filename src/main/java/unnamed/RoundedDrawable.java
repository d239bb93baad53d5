/*
 * Paints a rounded rectangle filling the drawable's bounds in a dark or light fill, then
 * optionally a one-pixel outline in a matching tone over it. The alpha field and the paint's color
 * filter are the only state that changes after construction, and both apply to every later draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle behind the widget preview, dark or light, with an optional thin outline.
 */
public final class RoundedDrawable extends Drawable {
    public final int radius;
    public final boolean outline;
    public final boolean dark;
    /**
     * One anti-aliased paint is shared by the fill pass and the outline pass, so each pass sets
     * its own style and color before drawing.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int alpha = 255;

    public RoundedDrawable(int radius, boolean outline, boolean dark) {
        this.radius = radius;
        this.outline = outline;
        this.dark = dark;
    }

    @Override
    public final void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dark ? 0xFF303030 : 0xFFE0E0E0);
        // Alpha is set after the color because setColor replaces the paint's alpha with the
        // color's own; without this the fill would always be opaque.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        if (outline) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            paint.setColor(dark ? 0xFF606060 : 0xFFB0B0B0);
            paint.setAlpha(alpha);
            // A stroke is centred on its path, so insetting by half the 1-pixel width keeps the
            // whole outline inside the bounds instead of clipping its outer half.
            bounds.inset(0.5f, 0.5f);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        // Rounded corners leave transparent pixels and the alpha can be lowered, so the drawable
        // is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
