/*
 * A ListView that clips its children's drawing to a rounded rectangle covering the whole view,
 * rebuilding that shape whenever the view's size changes.
 */
package com.meltara.notificationwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

public class RoundedListView extends ListView {
    /**
     * Stays null until the first onSizeChanged, so the first draws are not clipped.
     */
    public Path clipPath;

    public final float cornerRadius;
    public RoundedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converts 12 dp to pixels; at a display density of 2.0 this gives 24 px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (clipPath != null) {
            // The clip is set before the children draw, so rows are cut off at the corners.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        clipPath = new Path();
        RectF rect = new RectF(0, 0, w, h);

        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
