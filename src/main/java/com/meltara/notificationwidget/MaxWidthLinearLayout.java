/*
 * A LinearLayout whose width is capped by a maxWidth attribute that is read once at construction.
 * During measurement the incoming width spec is narrowed before the normal LinearLayout pass runs.
 */
package com.meltara.notificationwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;


public class MaxWidthLinearLayout extends LinearLayout {
    public final int maxWidth;

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // When the attribute is absent, the default Integer.MAX_VALUE is never smaller than a spec
        // size, so the width is left as offered.
        maxWidth = attributes.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        attributes.recycle();
    }

    // Clamps the measured width to the configured maximum
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, with maxWidth 400 px and a parent offering 1080 px, the spec is rebuilt as
        // 400 px with the same mode. A maxWidth of zero or below is ignored.
        if (maxWidth > 0 && maxWidth < currentWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
