/*
 * Implements a dialog preference that picks an integer between a minimum and a maximum, using a
 * slider with step buttons on each side. The constructor reads the message, unit, default, min and
 * max from XML attributes. The dialog view is built in code and loaded from the stored value, then
 * bound so the slider shows the value minus the minimum. Slider changes refresh a value line with
 * its unit. The positive button, rewired when the dialog is shown, stores minimum plus slider
 * progress and closes the dialog; currentValue holds the absolute value, while the slider works
 * from 0 to max minus min.
 */
package com.meltara.notificationwidget;

import unnamed.WidgetUtils;

import unnamed.ButtonClickListener;
import unnamed.ButtonTouchListener;
import unnamed.StepSeekBar;

import unnamed.SeekBarListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Acts both as the slider's change listener, to refresh the value text, and as the positive
 * button's click listener, to store the result.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public final Context context;

    public StepSeekBar seekBarView;
    public TextView messageView;
    public TextView valueView;

    public final String dialogMessage;
    public final String unitText;

    public final int defaultValue;
    public final int minValue;
    public final int range;
    public int currentValue = 0;
    // text shown in the summary instead of a value of 0 (res-auto attribute "zeroLabel"), or null
    public final String zeroLabel;

    public SeekBarPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        // A resource reference is resolved first; if the attribute is not a reference, the literal
        // string is used, which is null when the attribute is absent.
        int dialogMessageResId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (dialogMessageResId == 0) {
            dialogMessage = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        } else {
            dialogMessage = context.getString(dialogMessageResId);
        }

        // Same lookup for the unit suffix; a null result means no unit is appended to the
        // displayed value.
        int textResId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        if (textResId == 0) {
            unitText = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        } else {
            unitText = context.getString(textResId);
        }

        defaultValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        minValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "min", 0);
        // The slider range is zero-based, e.g. max 100 with min 10 gives range 90.
        range = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100) - minValue;
        zeroLabel = attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "zeroLabel");
    }

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Runs after onCreateDialogView and sets the slider to the offset, e.g. value 25 with min
        // 5 gives progress 20.
        seekBarView.setMax(range);
        seekBarView.setProgress(currentValue - minValue);
    }

    @Override
    public final void onClick(View view) {
        if (shouldPersist()) {
            // Progress is turned back into an absolute value, e.g. progress 20 with min 5 stores
            // 25; listeners receive the same number.
            currentValue = minValue + seekBarView.getProgress();
            persistInt(minValue + seekBarView.getProgress());
            callChangeListener(minValue + seekBarView.getProgress());
        }
        // showDialog replaces the positive button's listener, so the dialog no longer closes on
        // its own and is dismissed here whether or not anything was stored.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public final View onCreateDialogView() {

        int pad = WidgetUtils.dpToPx(context, 8);

        // create layout
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        // message view
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, pad, 0);
        if (dialogMessage != null) {
            messageView.setText(dialogMessage);
        } else {
            // With no message set, the message view is hidden so it takes no space.
            WidgetUtils.setVisibility(messageView, -1, View.GONE);
        }
        layout.addView(messageView);

        // value view
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is converted from 12dp to pixels, so it scales with screen density.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WidgetUtils.dpToPx(context, 12));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);
        layout.setLayoutParams(params);

        // seek bar with decrement and increment buttons
        seekBarView = new StepSeekBar(context);
        ButtonClickListener clickListener = new ButtonClickListener(2, seekBarView);
        ButtonTouchListener longClickListener = new ButtonTouchListener();
        seekBarView.unitSize = WidgetUtils.dpToPx(context, 1);
        // The slider accepts touch only on devices with a touchscreen; on others the value changes
        // through the step buttons.
        seekBarView.touchEnabled = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        seekBarView.setOrientation(LinearLayout.VERTICAL);
        seekBarView.labelView = new TextView(context);
        final int rowMargin = seekBarView.unitSize * 8;
        final ViewGroup.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarView.addView(seekBarView.labelView);
        seekBarView.labelView.setLayoutParams(labelParams);
        seekBarView.labelView.setPadding(0, 0, 0, 0);
        seekBarView.labelView.setGravity(Gravity.CENTER);
        seekBarView.labelView.setVisibility(View.GONE);
        LinearLayout linearLayout = new LinearLayout(context);
        final ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(rowMargin, 0, rowMargin, 0);
        linearLayout.setLayoutParams(rowParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarView.decrementButton = new ImageButton(context);
        ViewGroup.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarView.decrementButton.setLayoutParams(buttonParams);
        // These ids must match the array passed to setClickListeners below, or the buttons get no
        // listeners.
        seekBarView.decrementButton.setId(10001);
        seekBarView.decrementButton.setPadding(seekBarView.unitSize * 2, seekBarView.unitSize * 2, seekBarView.unitSize * 2, seekBarView.unitSize * 2);
        seekBarView.decrementButton.setImageResource(R.drawable.baseline_chevron_left_24);
        seekBarView.decrementButton.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.setWeightSum(1.0f);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        seekBarView.seekBar = new SeekBar(context);
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarParams.weight = 1.0f;
        seekBarView.seekBar.setLayoutParams(seekBarParams);
        seekBarView.seekBar.setMax(seekBarView.max);
        seekBarView.seekBar.setProgress(seekBarView.progress);
        seekBarView.seekBar.setEnabled(seekBarView.touchEnabled);
        seekBarView.seekBar.setOnSeekBarChangeListener(new SeekBarListener(seekBarView, 1));
        seekBarView.incrementButton = new ImageButton(context);
        seekBarView.incrementButton.setLayoutParams(buttonParams);
        seekBarView.incrementButton.setId(10002);
        seekBarView.incrementButton.setScaleType(ImageView.ScaleType.FIT_XY);
        seekBarView.incrementButton.setPadding(seekBarView.unitSize * 2, seekBarView.unitSize * 2, seekBarView.unitSize * 2, seekBarView.unitSize * 2);
        seekBarView.incrementButton.setImageResource(R.drawable.baseline_chevron_right_24);
        linearLayout.addView(seekBarView.decrementButton);
        linearLayout.addView(seekBarView.seekBar);
        linearLayout.addView(seekBarView.incrementButton);
        seekBarView.addView(linearLayout);
        WidgetUtils.setClickListeners(seekBarView, new int[]{10001, 10002}, clickListener, longClickListener);
        // Routes progress changes to onProgressChanged, which keeps the value text in step with
        // the slider.
        seekBarView.setOnSeekBarChangeListener(this);
        layout.addView(seekBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // load current value
        if (shouldPersist()) {
            // Falls back to the XML default when nothing is stored yet.
            currentValue = getPersistedInt(defaultValue);
        }
        // Values below the minimum are raised to it, e.g. a stored 2 with min 5 becomes 5.
        if (currentValue < minValue) {
            currentValue = minValue;
        }
        seekBarView.setMax(range);
        seekBarView.setProgress(currentValue);

        return layout;
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // The shown value is absolute, e.g. progress 20 with min 5 shows 25.
        String progress = String.valueOf(value + minValue);
        if(unitText != null) {
            // A unit of one character or less is attached directly, e.g. "25%". A longer one gets
            // a space, e.g. "25 ms".
            progress = new StringBuilder().append(progress).append(unitText.length() <= 1 ? "" : " ").append(unitText).toString();
        }
        valueView.setText(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onSetInitialValue( boolean restore, Object defaultValue ) {
        super.onSetInitialValue(restore, defaultValue);
        if (restore) {
            // Restoring reads the stored absolute value; with persistence off it starts at minValue.
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : minValue;
        } else {
            // The default arrives as an Integer and is kept as it is, e.g. default 30 stays 30.
            currentValue = (Integer)defaultValue;
        }
    }

    @Override
    public final void showDialog(Bundle state) {
        super.showDialog(state);
        // The dialog exists only after super.showDialog, so the button can be looked up only here.
        Button positiveButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);
    }
}
