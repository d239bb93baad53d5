/*
 * Keeps the colour as alpha plus hue, saturation and value fields and draws every panel from them.
 * onSizeChanged lays out the square, the hue bar and the alpha bar inside the padding and clears
 * the cached shaders, which onDraw rebuilds when it next needs them. A touch down picks the panel
 * it lands in; after that, each down, move, up or cancel event turns the touch position into a new
 * value for that panel alone, tells the listener and redraws. setColor goes the other way,
 * splitting an ARGB int into the fields, and onMeasure picks a size that leaves the
 * saturation/value panel square.
 */
package com.meltara.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.PatternDrawable;

/**
 * HSV colour picker: a saturation/value square, a hue bar on its right and, when enabled, an alpha
 * bar below. Dragging in any of them changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

  public interface OnColorPickerChangedListener {
    void onColorChanged(int color);
  }

  /** Touch started in no panel, the saturation/value square, the hue bar or the alpha bar. */
  public static final int PANEL_NONE = 0;
  public static final int PANEL_SAT_VAL = 1;
  public static final int PANEL_HUE = 2;
  public static final int PANEL_ALPHA = 3;

  /**
   * Display density: the sizes below are dp values multiplied by it, so a 30 dp hue bar is 90 px
   * at density 3.
   */
  public float density = 1f;
  public float huePanelWidth;
  public float alphaPanelHeight;
  public float panelSpacing;
  public float trackerRadius;
  public float trackerOffset;
  public float drawingOffset;

  public final Paint satValPaint = new Paint();
  public final Paint trackerPaint = new Paint();
  public final Paint huePaint = new Paint();
  public final Paint alphaPaint = new Paint();
  public final Paint borderPaint = new Paint();

  /**
   * Cached gradients. valShader depends only on the square's bounds and hueShader only on the
   * bar's, so both are dropped whenever the layout changes.
   */
  public Shader valShader;
  public Shader hueShader;

  /**
   * The current colour. These defaults (hue 360, value 0) describe opaque black until setColor is
   * called.
   */
  public int alpha = 0xFF;
  public float hue = 360f;
  public float sat = 0f;
  public float val = 0f;

  public boolean showAlphaPanel = false;
  public int borderColor = 0xFF6E6E6E;
  public int trackerColor = 0xFF1C1C1C;

  public RectF drawingRect;
  public RectF satValRect;
  public RectF hueRect;
  public RectF alphaRect;
  public PatternDrawable alphaPattern;

  /**
   * Panel chosen at the start of a touch. Every later event of that gesture edits only this panel,
   * even after the finger leaves its area.
   */
  public int touchPanel = PANEL_NONE;

  public OnColorPickerChangedListener listener;

  public ColorPickerView(Context context) {
    this(context, null);
  }

  public ColorPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    density = getContext().getResources().getDisplayMetrics().density;
    huePanelWidth = 30f * density;
    alphaPanelHeight = 20f * density;
    panelSpacing = 10f * density;
    trackerRadius = 5f * density;
    trackerOffset = 2f * density;
    // Room around the panels for the trackers, which reach past the panel edges.
    drawingOffset = Math.max(Math.max(trackerRadius, trackerOffset), density) * 1.5f;
    trackerPaint.setStyle(Paint.Style.STROKE);
    trackerPaint.setStrokeWidth(2f * density);
    trackerPaint.setAntiAlias(true);
    alphaPaint.setTextAlign(Paint.Align.CENTER);
    alphaPaint.setAntiAlias(true);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  public float getDrawingOffset() {
    return drawingOffset;
  }

  public int getColor() {
    return Color.HSVToColor(alpha, new float[]{hue, sat, val});
  }

  public void setColor(int color) {
    setColor(color, false);
  }

  /** Sets the shown colour; callback tells the listener as a drag would. */
  public void setColor(int color, boolean callback) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    alpha = Color.alpha(color);
    hue = hsv[0];
    sat = hsv[1];
    val = hsv[2];
    if (callback && listener != null) {
      listener.onColorChanged(getColor());
    }
    invalidate();
  }

  public boolean getAlphaSliderVisible() {
    return showAlphaPanel;
  }

  public void setAlphaSliderVisible(boolean visible) {
    if (showAlphaPanel != visible) {
      showAlphaPanel = visible;
      // The shaders are sized to the panels, which move when the alpha bar comes or goes.
      valShader = null;
      hueShader = null;
      requestLayout();
    }
  }

  public void setOnColorPickerChangedListener(OnColorPickerChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // drawingRect is null until the first onSizeChanged, and empty when padding and offset use up
    // the whole view.
    if (drawingRect == null || drawingRect.width() <= 0 || drawingRect.height() <= 0) {
      return;
    }
    drawSatValPanel(canvas);
    drawHuePanel(canvas);
    drawAlphaPanel(canvas);
  }

  public final void drawSatValPanel(Canvas canvas) {
    RectF rect = satValRect;
    borderPaint.setColor(borderColor);
    canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, borderPaint);
    // Only the value gradient is cached, because the saturation gradient below ends in the current
    // hue and is rebuilt on every draw.
    if (valShader == null) {
      valShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
    }
    int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
    Shader satShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top, 0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP);
    // MULTIPLY of the vertical white-to-black gradient with the horizontal white-to-hue gradient:
    // the top-left corner is white, the top-right the pure hue, and the bottom row black.
    satValPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
    canvas.drawRect(rect, satValPaint);

    // The tracker sits sat across and (1 - val) down. For example, sat 0.5 and val 0.25 in a 200
    // px square put it 100 px right and 150 px down.
    float x = rect.left + sat * rect.width();
    float y = rect.top + (1f - val) * rect.height();
    trackerPaint.setColor(0xFF000000);
    // Two rings, a black one just inside a light grey one, are drawn at the same centre.
    canvas.drawCircle(x, y, trackerRadius - density, trackerPaint);
    trackerPaint.setColor(0xFFDDDDDD);
    canvas.drawCircle(x, y, trackerRadius, trackerPaint);
  }

  public final void drawHuePanel(Canvas canvas) {
    RectF rect = hueRect;
    borderPaint.setColor(borderColor);
    canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, borderPaint);
    if (hueShader == null) {
      // Top is hue 360, bottom hue 0, in 60 degree steps.
      int[] colors = new int[7];
      for (int i = 0; i < colors.length; i++) {
        // i = 0 gives hue 360 and i = 6 gives hue 0, so both ends of the bar are red.
        colors[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
      }
      hueShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colors, null, Shader.TileMode.CLAMP);
      // The paint gets a new shader only here, after the cached one was cleared.
      huePaint.setShader(hueShader);
    }
    canvas.drawRect(rect, huePaint);

    // For example, hue 90 puts the tracker 75% of the way down the bar.
    float y = rect.top + (1f - hue / 360f) * rect.height();
    trackerPaint.setColor(trackerColor);
    canvas.drawRoundRect(new RectF(rect.left - trackerOffset, y - trackerOffset, rect.right + trackerOffset, y + trackerOffset), trackerOffset, trackerOffset, trackerPaint);
  }

  public final void drawAlphaPanel(Canvas canvas) {
    if (!showAlphaPanel || alphaRect == null) {
      return;
    }
    RectF rect = alphaRect;
    borderPaint.setColor(borderColor);
    canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, borderPaint);
    // The pattern goes down first, so the gradient is laid over it.
    alphaPattern.draw(canvas);
    int color = Color.HSVToColor(new float[]{hue, sat, val});
    // Same RGB, going from opaque at the left end to fully transparent at the right end.
    alphaPaint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
    canvas.drawRect(rect, alphaPaint);

    // Left end is opaque, right end transparent.
    float x = rect.left + (1f - alpha / 255f) * rect.width();
    trackerPaint.setColor(trackerColor);
    canvas.drawRoundRect(new RectF(x - trackerOffset, rect.top - trackerOffset, x + trackerOffset, rect.bottom + trackerOffset), trackerOffset, trackerOffset, trackerPaint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // Without a width limit the view asks for 300 dp.
    if (widthMode == MeasureSpec.UNSPECIFIED) {
      width = Math.round(300 * density);
    }
    // The saturation/value panel is square: its side is the width less the hue bar.
    float extra = huePanelWidth + panelSpacing;
    float below = showAlphaPanel ? panelSpacing + alphaPanelHeight : 0f;
    // At density 1 and width 300, this is 300 - 40 = 260, or 290 with the alpha bar.
    int wanted = Math.round(width - extra + below);
    // The wanted height is used when it fits or when the height is unbounded, though an EXACTLY
    // height is still kept as given. Otherwise, if the width may change, it is cut so the square
    // fits the given height: height 200 with the alpha bar gives 200 - 30 + 40 = 210.
    if (heightMode == MeasureSpec.UNSPECIFIED || wanted <= height) {
      if (heightMode != MeasureSpec.EXACTLY) {
        height = wanted;
      }
    } else if (widthMode != MeasureSpec.EXACTLY) {
      width = Math.round(height - below + extra);
    }
    setMeasuredDimension(width, height);
  }

  @Override
  public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    drawingRect = new RectF(
      drawingOffset + getPaddingLeft(),
      drawingOffset + getPaddingTop(),
      width - drawingOffset - getPaddingRight(),
      height - drawingOffset - getPaddingBottom());
    float below = showAlphaPanel ? panelSpacing + alphaPanelHeight : 0f;
    // The side is the smaller of the two rooms, the height left above the alpha bar or the width
    // left of the hue bar, so both bars fit.
    float side = Math.min(drawingRect.height() - below, drawingRect.width() - huePanelWidth - panelSpacing);
    satValRect = new RectF(drawingRect.left, drawingRect.top, drawingRect.left + side, drawingRect.top + side);
    hueRect = new RectF(drawingRect.right - huePanelWidth, drawingRect.top, drawingRect.right, drawingRect.top + side);
    // Laid out even while hidden; drawing and touch handling check showAlphaPanel before using it.
    alphaRect = new RectF(drawingRect.left, drawingRect.bottom - alphaPanelHeight, drawingRect.right, drawingRect.bottom);
    alphaPattern = new PatternDrawable(Math.round(5 * density), false, false);
    alphaPattern.setBounds(Math.round(alphaRect.left), Math.round(alphaRect.top), Math.round(alphaRect.right), Math.round(alphaRect.bottom));
    // New bounds make the cached gradients stale, so onDraw rebuilds them.
    valShader = null;
    hueShader = null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Before the first layout there are no panel bounds to test touches against.
    if (satValRect == null) {
      return super.onTouchEvent(event);
    }
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The test order settles overlaps of the widened hit areas: the square wins over the hue
        // bar, and both win over the alpha bar.
        touchPanel = PANEL_NONE;
        if (hit(satValRect, x, y)) {
          touchPanel = PANEL_SAT_VAL;
        } else if (hit(hueRect, x, y)) {
          touchPanel = PANEL_HUE;
        } else if (showAlphaPanel && hit(alphaRect, x, y)) {
          touchPanel = PANEL_ALPHA;
        }
        if (touchPanel != PANEL_NONE && getParent() != null) {
          // Keeps a scrolling parent from taking over the drag once a panel is grabbed.
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Down also falls through to moveTracker below, so the first touch already moves the
        // tracker.
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // The last position is applied before touchPanel is reset, because moveTracker reads it.
        boolean handled = moveTracker(x, y);
        touchPanel = PANEL_NONE;
        if (handled) {
          notifyListener();
          invalidate();
        }
        return handled || super.onTouchEvent(event);
      default:
        return super.onTouchEvent(event);
    }
    if (moveTracker(x, y)) {
      notifyListener();
      invalidate();
      return true;
    }
    return super.onTouchEvent(event);
  }

  /** Tracker positions reach a little past the panel so its edges are easy to hit. */
  public final boolean hit(RectF rect, float x, float y) {
    return x >= rect.left - drawingOffset && x <= rect.right + drawingOffset
      && y >= rect.top - drawingOffset && y <= rect.bottom + drawingOffset;
  }

  public final boolean moveTracker(float x, float y) {
    switch (touchPanel) {
      case PANEL_SAT_VAL:
        sat = clamp((x - satValRect.left) / satValRect.width());
        val = 1f - clamp((y - satValRect.top) / satValRect.height());
        return true;
      case PANEL_HUE:
        // The top of the bar gives 360 and the bottom 0; a touch a quarter of the way down gives
        // 270.
        hue = 360f - clamp((y - hueRect.top) / hueRect.height()) * 360f;
        return true;
      case PANEL_ALPHA:
        // The left end gives 255 and the right end 0; the middle gives Math.round(127.5) = 128.
        alpha = Math.round(255 - clamp((x - alphaRect.left) / alphaRect.width()) * 255);
        return true;
      default:
        return false;
    }
  }

  /**
   * Limits a fraction to 0..1, so -0.2 gives 0 and 1.3 gives 1; a touch past a panel's edge pins
   * the tracker to that edge.
   */
  public static float clamp(float value) {
    // NaN, from a panel of no size, counts as 0.
    return !(value > 0f) ? 0f : (value > 1f ? 1f : value);
  }

  public final void notifyListener() {
    if (listener != null) {
      listener.onColorChanged(getColor());
    }
  }

}
