/*
 * Shows a preference row whose widget frame is rebuilt on each bind into a full-width, bold,
 * centered label read from the savesettings string resource. Each constructor stores the context
 * and the pixel size of one dp, which onBindView multiplies by 8 for margins and padding. Instance
 * state is saved by the base class, and restore unwraps a PreferenceSavedState to its inner super
 * state.
 */
package com.meltara.notificationwidget;

import unnamed.WidgetUtils;

import unnamed.PreferenceSavedState;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SavePreference extends Preference {

    public final Context context;
    /**
     * Pixels per dp from WidgetUtils.dpToPx; for example, if it returns 3, then density * 8 gives
     * 24 pixels.
     */
    public final int density;

    @SuppressWarnings("unused")
    public SavePreference(Context _ctx) {
        super(_ctx);
        context = _ctx;
        density = WidgetUtils.dpToPx(_ctx, 1);
    }

    @SuppressWarnings("unused")
    public SavePreference(Context _ctx, AttributeSet _attr) {
        super(_ctx, _attr);
        context = _ctx;

        density = WidgetUtils.dpToPx(_ctx, 1);
    }

    @SuppressWarnings("unused")
    public SavePreference(Context _ctx, AttributeSet _attr, int _i) {
        super(_ctx, _attr, _i);
        context = _ctx;

        density = WidgetUtils.dpToPx(_ctx, 1);
    }

    @SuppressWarnings("NullableProblems")
    @Override public final void onBindView(View _v) {
        super.onBindView(_v);

        // Returns early when there is no view or no widget_frame to fill, leaving the row as the
        // base class bound it.
        if (_v == null) return;

        LinearLayout ll_root = (LinearLayout) _v.findViewById(android.R.id.widget_frame);

        if (ll_root == null) return;

        ll_root.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp_root = ll_root.getLayoutParams();
         lp_root.height = LinearLayout.LayoutParams.WRAP_CONTENT;
         lp_root.width = LinearLayout.LayoutParams.MATCH_PARENT;

        LinearLayout.LayoutParams ll_lp_root = (LinearLayout.LayoutParams) lp_root;
         ll_lp_root.setMargins(0, density * 8, 0, density * 8);

        ll_root.setLayoutParams(ll_lp_root);

        // Clears whatever the frame already holds, so repeated binds of a recycled row leave
        // exactly one label instead of stacking copies.
        int childNum = ll_root.getChildCount();
        if (childNum > 0) {
            ll_root.removeViews(0, childNum);
        }

        TextView saveButton = new TextView(context, null, 0, android.R.style.Widget_Material_TextView);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        saveButton.setText(WidgetUtils.getStringResource(context, R.string.savesettings));
        saveButton.setGravity(Gravity.CENTER_HORIZONTAL);
        saveButton.setTypeface(Typeface.DEFAULT_BOLD);
        ll_root.addView(saveButton);

        ll_root.setPadding(density*8, density*8, density*8, density*8);
    }

    @Override
    public final void onSetInitialValue(boolean _restore, Object _defval) {

    }

    @Override
    public final Object onGetDefaultValue(final TypedArray _ta, final int _index) {
        // The default is read as a string from the XML attribute; onSetInitialValue does nothing
        // with it.
        return _ta.getString(_index);
    }

    @Override
    public final void onRestoreInstanceState(final Parcelable _state) {
        // Null or any other state type goes to the base class unchanged.
        if (_state == null || !(_state instanceof PreferenceSavedState)) {
            super.onRestoreInstanceState(_state);
            return;
        }

        PreferenceSavedState savedState = (PreferenceSavedState) _state;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

}
