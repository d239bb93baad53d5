/*
 * Draws a two-colour checkerboard. onBoundsChange paints the whole pattern into a bitmap exactly
 * the size of the bounds. draw either stretches that bitmap onto the bounds or, when rounded,
 * fills a rounded rectangle through a shader over it. Until bounds with a positive width and
 * height are set, bitmap is null and nothing is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Checkerboard drawn behind colours so their transparency shows. The pattern is built once per
 * bounds size into a bitmap; rounded clips it to corners of one cell, dark uses dark grey cells.
 */
public final class PatternDrawable extends Drawable {

  public final int cellSize;
  public final boolean rounded;
  public final boolean dark;

  public final Paint paint = new Paint();
  public Bitmap bitmap;

  public PatternDrawable(int cellSize, boolean rounded, boolean dark) {
    // At least 1, so that row * cellSize and column * cellSize grow in the grid loops and the
    // loops end.
    this.cellSize = Math.max(1, cellSize);
    this.rounded = rounded;
    this.dark = dark;
    this.paint.setAntiAlias(true);
  }

  @Override
  public final void draw(Canvas canvas) {
    if (bitmap == null) {
      return;
    }
    Rect bounds = getBounds();
    if (rounded) {
      // The bitmap is exactly the bounds size, so CLAMP never needs to repeat it.
      paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      canvas.save();
      // The shader lays the bitmap's origin at the canvas origin, so the canvas moves to the
      // bounds' top-left and the rectangle is drawn from 0,0.
      canvas.translate(bounds.left, bounds.top);
      // The corner radius equals one cell.
      canvas.drawRoundRect(new RectF(0, 0, bounds.width(), bounds.height()), cellSize, cellSize, paint);
      canvas.restore();
    } else {
      paint.setShader(null);
      // The bitmap and the bounds have the same size, so no scaling takes place.
      canvas.drawBitmap(bitmap, null, bounds, paint);
    }
  }

  @Override
  public final void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    int width = bounds.width();
    int height = bounds.height();
    if (width <= 0 || height <= 0) {
      bitmap = null;
      return;
    }
    // A new bitmap is made on every size change and the old one is dropped.
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint cell = new Paint();
    cell.setColor(dark ? 0xFF303030 : 0xFFFFFFFF);
    // The whole area is first filled with the base colour; the loop then paints only the alternate
    // cells.
    canvas.drawRect(0, 0, width, height, cell);
    cell.setColor(dark ? 0xFF5A5A5A : 0xFFCBCBCB);
    // Every other cell gets the second colour, alternating per row.
    for (int row = 0; row * cellSize < height; row++) {
      // The start column follows the row's parity: row 0 paints columns 0, 2, 4 and row 1 paints
      // 1, 3, 5. With cellSize 8 and width 20, row 0 paints x 0–8 and 16–24; the bitmap's edge
      // cuts the second cell at 20.
      for (int column = row % 2; column * cellSize < width; column += 2) {
        canvas.drawRect(column * cellSize, row * cellSize, (column + 1) * cellSize, (row + 1) * cellSize, cell);
      }
    }
  }

  @Override
  public final int getOpacity() {
    // Rounded corners leave transparent pixels; without rounding every pixel gets an opaque cell
    // colour.
    return rounded ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
  }

  @Override
  public final void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

}
