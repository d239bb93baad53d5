package com.meltara.notificationwidget;

import unnamed.PatternDrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import unnamed.WidgetUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * The panel view inside the color picker view.
 */
public class ColorPickerTextPanelView extends View {

    public final Paint fillPaint,textPaint;
    public final Context context;

    /** View bounds inside the padding. */
    public RectF bounds;

    /** View bounds inside the panel border. */
    public RectF innerBounds;

    public float density = 1;

    /** The current border width in pixels. */
    public float inset = 1;

    public int borderColor = 0xff6e6e6e;
    public String text;
    public int color = 0xff000000;
    public int outlineColor = 0xff000000;
    public int backgroundColor = 0xA0A0A0A0;
    public boolean selected;
    public PatternDrawable backgroundDrawable;
    public int borderWidth = 5;
    public int textSize;
    public boolean boldText;

    public ColorPickerTextPanelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = getContext();

        // Initialize fill's paint.
        fillPaint = new Paint();
        
        // Initialize text's paint.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Updates the drawable and calculates the text size.
     */
    public final void updateLayout() {
        // bounds stays null until onSizeChanged has run, so earlier calls do nothing.
        if (bounds != null) {
            // A selected panel gets an 8 px border, otherwise 1 px.
            inset = selected ? 8f : 1f;
            innerBounds = new RectF(
                bounds.left + inset,
                bounds.top + inset,
                bounds.right - inset,
                bounds.bottom - inset);
            backgroundDrawable = new PatternDrawable((int) (5 * density), false, false);
            backgroundDrawable.setBounds(
                Math.round(innerBounds.left),
                Math.round(innerBounds.top),
                Math.round(innerBounds.right),
                Math.round(innerBounds.bottom));
            // Adding 2 * inset restores the full bounds height, so selecting the panel does not
            // change the text size. A 100 px tall panel gives size 40.
            textSize = Math.round((innerBounds.bottom - innerBounds.top + 2 * inset) * 0.4f);
            final String text = this.text;
            if (text != null && text.length() != 0) {
                Rect bounds = new Rect();
                textPaint.setTextSize(textSize);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
    }

    /** Returns the text's color. */
    public int getColor() {
        return color;
    }
    
    /** Returns the text's outline color. */
    public int getOutlineColor() {
        return outlineColor;
    }
    
    @Override public final void onDraw(Canvas canvas) {
        // Draws the border.
        // The whole bounds rectangle is filled in the border colour. The inner rectangle drawn
        // afterwards covers its middle, leaving only the inset edge visible.
        if (inset > 0) {
            fillPaint.setColor(selected ? borderColor : 0xf0808080);
            canvas.drawRect(bounds, fillPaint);
        }

        // Draws the background drawable.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        
        // Draws the background.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(this.backgroundColor);
        // Drawn with the text paint in FILL style, before any text passes change its style.
        canvas.drawRect(innerBounds, textPaint);
        
        // Draw the text
        if (text != null) {
            float width = (bounds.right - bounds.left);
            float height = (bounds.bottom - bounds.top);
            float centerX = width / 2f;
            // Approximate baseline so the glyphs sit vertically centred. textSize / 2 is integer
            // division, so for textSize 41 this adds 20 * 0.75 = 15 px.
            float centerY = (height / 2f) + (textSize / 2) * 0.75f;
            
            if(boldText) {
            	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }

            final String text = this.text;
            final int fillColor = this.color;
            // Outline stroke width scales with the text size: borderWidth 5 and textSize 40 give 5
            // / 300 * 40 ≈ 0.67 px. A borderWidth of 0 or less skips the stroke pass entirely.
            final float strokeWidth = borderWidth / 300.f * textSize;

            final Paint paint = textPaint;
            final Bitmap bitmap;

			try {
				// The off-screen bitmap is 16 px smaller than the canvas, leaving 8 px on each
				// side. If creation fails, for example because the canvas is 16 px or less in a
				// dimension, nothing is drawn, and the typeface is restored first.
				bitmap = Bitmap.createBitmap(canvas.getWidth() - 16, canvas.getHeight() - 16, Bitmap.Config.ARGB_8888);
			} catch(Exception e) {
				if(boldText) {
					textPaint.setTypeface(Typeface.DEFAULT);
				}
				return;
			}
			
            final Canvas c = new Canvas(bitmap);
            
            // Text coordinates move by the same 8 px that the bitmap is inset by when drawn back,
            // so the text keeps its place relative to the view.
            final float x = centerX - 8;
            final float y = centerY - 8;
            
            // Clear the bitmap
            c.drawColor(0);

            // First draw the stroke
            if(strokeWidth > 0) {
	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(strokeWidth);
	            paint.setColor(outlineColor);
	
	            c.drawText(text, x, y, paint);
            }

            // And now we draw the fill color
            paint.setStyle(Paint.Style.FILL);

            // Clear paint
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setColor(0xff000000);
            c.drawText(text, x, y, paint);
            
            // Drop the CLEAR mode before the fill pass, otherwise that pass would erase instead of
            // paint.
            paint.setXfermode(null);
            
            // Color it in
            paint.setColor(fillColor);
            c.drawText(text, x, y, paint);

            // Now draw it all to the canvas
            paint.setColor(0xffffffff);
            canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2, (canvas.getWidth() - bitmap.getWidth()) / 2, paint);

            // textPaint is shared with updateLayout, so the regular typeface is put back after a
            // bold draw.
            if(boldText) {
            	textPaint.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size the parent offers, whatever the measure mode.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        updateLayout();
    }

    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        updateLayout();
    }

    /**
     * Sets the color for this panel. This is the actual color of the text.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
        
    /**
     * Sets the outline color for this panel. This is the actual color of the text's border.
     */
    public void setOutlineColor(int color) {
    	this.outlineColor = color;
    	invalidate();
    }
    
    /**
     * Sets the background color for this panel.
     */
    @Override
    public void setBackgroundColor(int color) {
    	backgroundColor = color;
    }
    
    /**
     * Sets the text for this panel from a string resource.
     */
    public void setText(int resId) {
    	this.text = WidgetUtils.getStringResource(context, resId);
        updateLayout();
        invalidate();
    }
    
    /**
     * Sets the border width of the current panel.
     */
    public void setBorderWidth(int width) {
    	// Only the outline stroke width drawn in onDraw depends on this value.
    	this.borderWidth = width;
        updateLayout();
        invalidate();
    }
    
    /**
     * Sets the border color of the current panel.
     */
    public void setBorderColor(int borderColor) {
    	this.borderColor = borderColor;
        invalidate();
    }
    
    /**
     * Sets whether the text is bold.
     */
    public void setBoldText(boolean boldText) {
    	this.boldText = boldText;
        invalidate();
    }

    /**
     * Sets the selected state of this panel.
     */
    @Override public void setSelected(boolean selected) {
        // The border inset depends on the selected state, so the layout is recomputed before
        // redrawing.
        this.selected = selected;
        updateLayout();
        invalidate();
    }
}
