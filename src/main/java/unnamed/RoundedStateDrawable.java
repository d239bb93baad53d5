/*
 * Draws a rounded rectangle that fills the canvas, optionally outlined; one half or the whole
 * shape can be squared off by painting a plain rectangle over the rounded corners. draw paints the
 * stroke shape first when strokeWidth is positive, then the fill on the same inset bounds, passing
 * the fill colour through WidgetUtils.scaleColor while pressed. onStateChange keeps pressed in
 * step with android.R.attr.state_pressed and invalidates, so the next draw reflects it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded rectangle drawable; one side of the shape, chosen by {@link #shape}, is drawn square.
 */
public final class RoundedStateDrawable extends StateListDrawable {
  public int color;
  public int strokeWidth;
  public PorterDuffXfermode xfermode;
  public int cornerRadius;
  public int shape;
  public int strokeColor;
  public boolean dark;
  public int highlightColor;

  public boolean pressed;

  public Paint paint;

  @Override
  public final void draw(Canvas canvas) {
    canvas.drawColor(0);
    RectF bounds = new RectF(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight());
    int width = this.strokeWidth;
    if (width > 0) {
      // Integer halving: strokeWidth 5 gives an inset of 2, not 2.5.
      float inset = (float)(width / 2);
      bounds.inset(inset, inset);
      paint.setShader(null);
      paint.setXfermode(null);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setStrokeWidth((float)this.strokeWidth);
      paint.setColor(this.strokeColor);
      this.drawShape(canvas, bounds, this.cornerRadius, 0);
    }

    int fillColor = this.color;
    if (this.pressed) {
      float factor;
      if (this.dark) {
        factor = 0.6F;
      } else {
        factor = 0.95F;
      }

      fillColor = WidgetUtils.scaleColor(fillColor, factor);
    }

    paint.setColor(fillColor);
    paint.setStrokeWidth(0.0F);
    paint.setStyle(Paint.Style.FILL);
    paint.setXfermode(this.xfermode);
    // The fill passes strokeWidth as extend, so shapes 3 and 4 stretch their square patch that far
    // past the bounds; the stroke pass uses 0.
    this.drawShape(canvas, bounds, this.cornerRadius, this.strokeWidth);
    paint.setXfermode(null);
    paint.setShader(null);
  }

  public final void drawShape(Canvas canvas, RectF bounds, int radius, int extend) {
    float cornerRadius = (float)radius;
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.paint);
    RectF squareArea;
    // Shape 0 covers the left half starting at x 0, 1 the right half up to the canvas width, 2 the
    // top half starting at y 0, 3 the bottom half, and 4 the whole bounds, so those corners come
    // out square. Any other value leaves all four corners rounded. With bounds from x 10 to 90,
    // shape 0 covers x 0 to 50.
    switch(this.shape) {
      case 0:
        squareArea = new RectF(0.0F, bounds.top, bounds.right - bounds.width() / 2.0F, bounds.bottom);
        break;
      case 1:
        squareArea = new RectF(bounds.width() / 2.0F + bounds.left, bounds.top, (float)canvas.getWidth(), bounds.bottom);
        break;
      case 2:
        squareArea = new RectF(bounds.left, 0.0F, bounds.right, bounds.top + bounds.height() / 2.0F);
        break;
      case 3:
        squareArea = new RectF(bounds.left, bounds.height() / 2.0F + bounds.top, bounds.right, bounds.bottom + (float)extend);
        break;
      case 4:
        squareArea = new RectF(bounds.left, bounds.top - (float)extend, bounds.right, bounds.bottom + (float)extend);
        break;
      default:
        squareArea = null;
    }

    if (squareArea != null) {
      this.paint.setXfermode(this.xfermode);
      canvas.drawRect(squareArea, this.paint);
      this.paint.setXfermode(null);
    }
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  public final boolean onStateChange(int[] states) {
    boolean changed = super.onStateChange(states);
    // pressed is recomputed from scratch on every state change, so it clears as soon as
    // state_pressed leaves the set.
    this.pressed = false;
    int length = states.length;

    for(int index = 0; index < length; ++index) {
      if (states[index] == android.R.attr.state_pressed) {
        this.pressed = true;
        break;
      }
    }

    this.invalidateSelf();
    return changed;
  }

  @Override
  public final void setAlpha(int alpha) {
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
  }
}
