/*
 * Draws a preview tile for a text colour as a frame, a pattern drawable, a translucent fill and a
 * text sample with an outline. onSizeChanged sets borderRect from the size and padding, then calls
 * updateLayout, which derives the inner rectangle, the pattern bounds and the text size. onMeasure
 * and the setters for selection, border width and text rerun updateLayout. onDraw renders the text
 * into an offscreen bitmap so that the outline and the fill can be combined before the result is
 * copied onto the view.
 */
package com.meltara.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import unnamed.PatternDrawable;
import unnamed.WidgetUtils;

public class ColorPickerTextPanelView extends View {

  /**
   * Kept for loading the light font asset and string resources.
   */
  public final Context context;

  public RectF borderRect;
  public RectF fillRect;

  public final Paint fillPaint;
  public final Paint textPaint;

  public String text;
  public int color = 0xFF000000;
  public int borderColor = 0xFF6E6E6E;

  public int outlineColor = 0xFF000000;

  public int textSize;

  public boolean bold;
  public boolean selected;
  public boolean thin;
  /**
   * Colour of the fill drawn over the pattern inside the frame; its default has partial alpha, so
   * the pattern stays visible.
   */
  public int backgroundColor = 0xA0A0A0A0;
  /**
   * Outline thickness, which onDraw turns into a stroke of borderWidth/300 of the text size.
   */
  public int borderWidth = 5;

  public PatternDrawable patternDrawable;

  public float density = 1f;
  /**
   * Frame thickness in pixels, set by updateLayout to 1 or 2 density units.
   */
  public float frameWidth = 1;

  public ColorPickerTextPanelView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    this.context = getContext();
    this.fillPaint = new Paint();
    this.textPaint = new Paint();
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    Resources resources = this.context.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    this.density = displayMetrics.density;
  }

  public final void updateLayout() {

    // Before onSizeChanged there is no borderRect, so nothing is derived yet.
    if (borderRect != null) {

      // At density 2 a selected tile gets a 4 px frame and an unselected one gets 2 px; fillRect
      // is inset by that amount on each side.
      frameWidth = (selected ? 2 : 1) * density;

      fillRect = new RectF(
        borderRect.left + frameWidth,
        borderRect.top + frameWidth,
        borderRect.right - frameWidth,
        borderRect.bottom - frameWidth
      );

      patternDrawable = new PatternDrawable((int) (4 * density), false, false);

      patternDrawable.setBounds(Math.round(fillRect.left), Math.round(fillRect.top),
        Math.round(fillRect.right), Math.round(fillRect.bottom));

      // Text size is 40% of the frame height; the frameWidth terms add back the inset, so a 100 px tall
      // frame gives size 40 whatever the selection.
      textSize = Math.round((fillRect.bottom - fillRect.top + frameWidth * 2) * 0.4f);

      if ((text != null) && (text.length() != 0)) {
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
      }

    }

  }

  public int getColor() {
    return color;
  }

  public int getOutlineColor() {
    return outlineColor;
  }

  @Override
  public final void onDraw(Canvas canvas) {

    Paint.Style styleFill = Paint.Style.FILL;

    // frameWidth is always positive after updateLayout, so the frame is drawn on every pass; unselected
    // frames use a fixed grey.
    if (frameWidth > 0) {
      int argb = selected ? borderColor : 0xF0808080;
      fillPaint.setColor(argb);
      canvas.drawRect(borderRect, fillPaint);
    }

    if (patternDrawable != null) {
      patternDrawable.draw(canvas);
    }

    textPaint.setStyle(styleFill);
    textPaint.setColor(backgroundColor);
    canvas.drawRect(fillRect, textPaint);

    // The frame, pattern and fill are drawn whether or not text is set; only the sample needs
    // text.
    if (text != null) {

      float width = borderRect.right - borderRect.left;
      float height = borderRect.bottom - borderRect.top;

      float x = width / 2;
      float y = height / 2;
      // textSize is an int, so textSize / 2 truncates: both 40 and 41 put the baseline 15 px below
      // the centre.
      float vOffset = (textSize / 2) * 0.75f;

      if (thin) {
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
      } else {
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
      }

      int w = canvas.getWidth();
      int h = canvas.getHeight();

      // For borderWidth 5 and textSize 40 the stroke is about 0.67 px; a borderWidth of 0 skips
      // the outline pass.
      float strokeWidth = ((float) borderWidth / 300) * textSize;

      Bitmap bitmap;

      try {
        // The bitmap is 16 px smaller than the canvas, and the text is drawn 8 px up and left to
        // match. A canvas 16 px or smaller gives a non-positive size, createBitmap throws, and the
        // text sample is left out.
        bitmap = Bitmap.createBitmap(w - 16, h - 16, Bitmap.Config.ARGB_8888);
      } catch (Exception ex) {
        return;
      }

      Canvas c = new Canvas(bitmap);
      c.drawColor(Color.TRANSPARENT);

      // The stroke is centred on the glyph edges, so half of it lands inside the letters.
      if (strokeWidth > 0) {
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(outlineColor);
        c.drawText(text, x - 8, y + vOffset - 8, textPaint);
      }

      textPaint.setStyle(styleFill);
      // CLEAR wipes the glyph interiors, including the inner half of the stroke, so a translucent
      // text colour is not mixed with the outline. The fill pass then paints the colour into the
      // cleared glyphs, and the null Xfermode restores normal blending.
      textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      textPaint.setColor(Color.BLACK);
      c.drawText(text, x - 8, y + vOffset - 8, textPaint);
      textPaint.setXfermode(null);

      textPaint.setColor(color);
      c.drawText(text, x - 8, y + vOffset - 8, textPaint);

      // Draw the final bitmap
      textPaint.setColor(Color.WHITE);
      canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2, (w - bitmap.getWidth()) / 2, textPaint);

    }

  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
    // Rerunning updateLayout on measure keeps the text size in step with the current rectangles.
    updateLayout();
  }

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    borderRect = new RectF();
    borderRect.left = (float) getPaddingLeft();
    borderRect.right = (float) (width - getPaddingRight());
    borderRect.top = (float) getPaddingTop();
    borderRect.bottom = (float) (height - getPaddingBottom());
    updateLayout();
  }

  @Override
  public void setBackgroundColor(int argb) {
    backgroundColor = argb;
  }

  public void setBorderColor(int argb) {
    borderColor = argb;
    invalidate();
  }

  public void setBorderWidth(int value) {
    borderWidth = value;
    updateLayout();
    invalidate();
  }

  public void setColor(int argb) {
    color = argb;
    invalidate();
  }

  public void setOutlineColor(int argb) {
    outlineColor = argb;
    invalidate();
  }

  @Override
  public void setSelected(boolean selected) {
    // Selection changes the frame width, so the inner rectangle and text size are recomputed
    // before the repaint.
    this.selected = selected;
    updateLayout();
    invalidate();
  }

  public void setText(int resourceId) {
    text = WidgetUtils.getStringResource(context, resourceId);
    updateLayout();
    invalidate();
  }

}
