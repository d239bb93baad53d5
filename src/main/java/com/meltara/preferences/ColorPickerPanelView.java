/*
 * Draws a colour swatch in three layers: a one-pixel frame in borderColor, a pattern drawable over
 * the inner rectangle, and the colour on top, so a translucent colour lets the pattern show
 * through. onSizeChanged builds both rectangles and the pattern from the size and padding, and
 * onDraw paints them. The two setters store a value and invalidate to repaint.
 */
package com.meltara.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import unnamed.PatternDrawable;

public class ColorPickerPanelView extends View {

  public RectF borderRect;
  public RectF colorRect;

  public final Paint borderPaint;
  public final Paint colorPaint;

  public int borderColor = 0xFF6E6E6E;
  public PatternDrawable patternDrawable;

  /**
   * Starts as opaque black.
   */
  public int color = 0xFF000000;

  /**
   * Screen density, used in onSizeChanged to scale the pattern.
   */
  public float density = 1f;

  public ColorPickerPanelView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    borderPaint = new Paint();
    colorPaint = new Paint();
    Resources resources = getContext().getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    density = displayMetrics.density;
  }

  public int getBorderColor() {
    return borderColor;
  }

  public int getColor() {
    return color;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    borderPaint.setColor(borderColor);
    // borderRect and colorRect come from onSizeChanged, so drawing expects a size to have been
    // assigned first.
    canvas.drawRect(borderRect, borderPaint);
    if (patternDrawable != null) {
      patternDrawable.draw(canvas);
    }
    colorPaint.setColor(color);
    canvas.drawRect(colorRect, colorPaint);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the spec sizes whatever the mode, so the view fills what its parent offers.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    borderRect = new RectF();
    borderRect.left = getPaddingLeft();
    borderRect.right = width - getPaddingRight();
    borderRect.top = getPaddingTop();
    borderRect.bottom = height - getPaddingBottom();
    // The one-pixel inset on each side leaves the border showing as a 1 px line around the colour.
    colorRect = new RectF(
      borderRect.left + 1,
      borderRect.top + 1,
      borderRect.right - 1,
      borderRect.bottom - 1
    );
    // The pattern size scales with density: 5 at density 1, 10 at density 2.
    patternDrawable = new PatternDrawable((int) (5 * density), false, false);
    patternDrawable.setBounds(Math.round(colorRect.left), Math.round(colorRect.top),
      Math.round(colorRect.right), Math.round(colorRect.bottom));
  }

  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;
    invalidate();
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

}
