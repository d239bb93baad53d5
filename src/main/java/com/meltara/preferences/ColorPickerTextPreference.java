/*
 * Preference that keeps a text colour scheme in one string and edits it in a colour picker dialog.
 * The string packs fields read by index through WidgetUtils: indices 0 to 3 as colours and 4 to 6
 * as integers, which showDialog hands to the dialog as two colours, two outline colours, and bold,
 * border and thin values. A click calls showDialog, which builds a ColorPickerDialog from the
 * value and the XML options, wires its controls and gives it a back reference to this preference.
 * updateValue persists a new string, redraws the circle preview in the widget frame and notifies
 * the change listener. While the dialog is open, its state is saved with the preference and
 * rebuilt on restore.
 */
package com.meltara.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.meltara.notificationwidget.R;

import unnamed.BorderSeekBarListener;
import unnamed.CheckedListener;
import unnamed.ColorPickerDialog;
import unnamed.ColorHexWatcher;
import unnamed.PatternDrawable;
import unnamed.PreferenceSavedState;
import unnamed.WidgetUtils;

public class ColorPickerTextPreference extends Preference implements Preference.OnPreferenceClickListener {

  /**
   * Options read from XML in init. showDialog uses them to show or hide the alpha slider, border
   * seek bar, border panel and bold and thin checkboxes, and updatePreview draws outline circles
   * when borderColor or borderSlider is set.
   */
  public boolean alphaSlider = false;
  public boolean borderSlider = true;
  public boolean borderColor = true;
  public boolean boldText = true;
  public boolean thinText = true;

  /**
   * Upper limit given to the border seek bar.
   */
  public int borderMax = 8;

  /**
   * Zero until init reads the display density.
   */
  public float density = 0f;

  /**
   * The packed setting string; onSetInitialValue and updateValue replace it.
   */
  public String value = "#FF000000";

  /**
   * Kept so onSaveInstanceState can tell whether a dialog is open.
   */
  public ColorPickerDialog dialog;
  /**
   * The bound row view; updatePreview does nothing until onBindView sets it.
   */
  public View preferenceView;

  @SuppressWarnings("UnusedDeclaration")
  public ColorPickerTextPreference(Context context) {
    super(context);
    init(context, null);
  }

  public ColorPickerTextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public ColorPickerTextPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @Override
  public final Object onGetDefaultValue(TypedArray a, int index) {
    // The XML default is read as a string, which onSetInitialValue passes on when no persisted
    // value is restored.
    return a.getString(index);
  }

  /**
   * Called by all three constructors; without attrs the field defaults stay.
   */
  public final void init(Context context, AttributeSet attrs) {
    density = context.getResources().getDisplayMetrics().density;
    setOnPreferenceClickListener(this);
    if (attrs != null) {
      // A null namespace looks up unprefixed attributes in the preference XML. thinText defaults
      // to the boldText result, so hiding bold also hides thin unless thinText is given.
      alphaSlider = attrs.getAttributeBooleanValue(null, "alphaSlider", false);
      boldText = attrs.getAttributeBooleanValue(null, "boldText", true);
      thinText = attrs.getAttributeBooleanValue(null, "thinText", boldText);
      borderSlider = attrs.getAttributeBooleanValue(null, "borderSlider", true);
      borderColor = attrs.getAttributeBooleanValue(null, "borderColor", true);
      borderMax = attrs.getAttributeIntValue(null, "borderMax", 8);
    }
  }

  @Override
  public final void onBindView(View view) {
    super.onBindView(view);
    preferenceView = view;
    updatePreview();
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    showDialog(null);
    // Returning false lets the preference's default click handling still run after the dialog
    // opens.
    return false;
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    // Only a PreferenceSavedState carries a dialog bundle; any other state goes straight to the
    // superclass.
    if ((state == null) || !(state instanceof PreferenceSavedState)) {
      super.onRestoreInstanceState(state);
    } else {
      PreferenceSavedState s = (PreferenceSavedState) state;
      super.onRestoreInstanceState(s.getSuperState());
      // A dialog bundle means the dialog was open when state was saved, so it is rebuilt and given
      // that bundle.
      showDialog(s.bundle);
    }
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // With no open dialog, the plain superclass state is enough.
    if ((dialog != null) && dialog.isShowing()) {
      final PreferenceSavedState myState = new PreferenceSavedState(superState);
      myState.bundle = dialog.onSaveInstanceState();
      return myState;
    }
    return superState;
  }

  @Override
  public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // When restoring, the current value is the fallback for the persisted string; otherwise the
    // XML default is applied, and updateValue persists it.
    this.updateValue(restorePersistedValue ? this.getPersistedString(this.value) : (String) defaultValue);
  }

  public final void showDialog(Bundle state) {
    Context context = getContext();
    int theme = R.style.Theme_Dialog_Light;
    if (WidgetUtils.isDarkMode(context)) {
      theme = R.style.Theme_Dialog_Dark;
    }
    this.dialog = new ColorPickerDialog(context, theme);
    // A fixed limit for now; the XML limit replaces it further down.
    this.dialog.borderMax = 8;
    this.dialog.lightTheme = false;
    this.dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Dialog fields are seeded from the packed value by index.
    this.dialog.lightColor = WidgetUtils.getColorAt(0, value);
    this.dialog.darkColor = WidgetUtils.getColorAt(1, value);
    this.dialog.lightOutlineColor = WidgetUtils.getColorAt(2, value);
    this.dialog.darkOutlineColor = WidgetUtils.getColorAt(3, value);
    this.dialog.boldValue = WidgetUtils.getSplitInt(4, value);
    this.dialog.borderValue = WidgetUtils.getSplitInt(5, value);
    this.dialog.thinValue = WidgetUtils.getSplitInt(6, value);
    // The layout must be inflated and set before the panels and controls are looked up from
    // contentView.
    this.dialog.contentView = ((LayoutInflater) this.dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_color_text_picker, null);
    this.dialog.setContentView(this.dialog.contentView);
    this.dialog.setTitle(R.string.dialog_color_picker);
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.picker = (ColorPickerView) this.dialog.contentView.findViewById(R.id.color_picker_view);
    this.dialog.lightPanel = (ColorPickerTextPanelView) this.dialog.contentView.findViewById(R.id.light_color_panel);
    this.dialog.darkPanel = (ColorPickerTextPanelView) this.dialog.contentView.findViewById(R.id.dark_color_panel);
    this.dialog.borderPanel = (ColorPickerTextPanelView) this.dialog.contentView.findViewById(R.id.border_color_panel);
    this.dialog.boldCheck = (CheckBox) this.dialog.contentView.findViewById(R.id.boldtext);
    this.dialog.thinCheck = (CheckBox) this.dialog.contentView.findViewById(R.id.thintext);
    this.dialog.borderSeekBar = (SeekBar) this.dialog.contentView.findViewById(R.id.borderseekbar);
    // SeekBar clamps progress to its max, so the setMax(8) that follows can cut this progress; it
    // is set again once the XML maximum is applied.
    this.dialog.borderSeekBar.setProgress(this.dialog.borderValue);
    this.dialog.borderSeekBar.setMax(this.dialog.borderMax);
    // Hidden for now; setVisibilities below decides from borderSlider.
    this.dialog.borderSeekBar.setVisibility(View.GONE);
    // lightTheme starts false and turns true only when the context is not in dark mode.
    if (!WidgetUtils.isDarkMode(this.dialog.getContext())) {
      this.dialog.lightTheme = true;
    }
    this.dialog.thinCheck.setChecked(this.dialog.thinValue > 0);
    this.dialog.thinCheck.setOnCheckedChangeListener(new CheckedListener(this.dialog, (byte) 0));
    this.dialog.boldCheck.setChecked(this.dialog.boldValue > 0);
    this.dialog.boldCheck.setOnCheckedChangeListener(new CheckedListener(this.dialog, (byte) 1));
    ((LinearLayout) this.dialog.lightPanel.getParent()).setPadding(Math.round(this.dialog.picker.getDrawingOffset()), 0, Math.round(this.dialog.picker.getDrawingOffset()), 0);
    // The dialog itself handles clicks on the three panels and the OK button, and the picker's
    // changes.
    this.dialog.lightPanel.setOnClickListener(this.dialog);
    this.dialog.darkPanel.setOnClickListener(this.dialog);
    this.dialog.borderPanel.setOnClickListener(this.dialog);
    this.dialog.contentView.findViewById(R.id.ok).setOnClickListener(this.dialog);
    this.dialog.picker.setOnColorPickerChangedListener(this.dialog);
    this.dialog.lightPanel.setColor(this.dialog.lightColor);
    this.dialog.darkPanel.setColor(this.dialog.darkColor);
    this.dialog.lightPanel.setOutlineColor(this.dialog.lightOutlineColor);
    this.dialog.darkPanel.setOutlineColor(this.dialog.darkOutlineColor);
    this.dialog.borderPanel.setBorderWidth(0);
    this.dialog.lightPanel.setBackgroundColor(0xA0101010);
    this.dialog.darkPanel.setBackgroundColor(0xA0FFFFFF);
    this.dialog.lightPanel.setBorderColor(0xE0F01010);
    this.dialog.darkPanel.setBorderColor(0xE0F01010);
    this.dialog.borderPanel.setBorderColor(0xE010F010);
    this.dialog.borderPanel.setText(R.string.border);
    this.dialog.lightPanel.setText(R.string.darkmode);
    this.dialog.darkPanel.setText(R.string.lightmode);
    // In a dark theme the picker starts on lightColor, and in a light theme on darkColor; the
    // border panel shows the outline colour of that same panel.
    this.dialog.picker.setColor(
      !this.dialog.lightTheme ? this.dialog.lightColor : this.dialog.darkColor, true);
    this.dialog.borderPanel.setColor(
      (!this.dialog.lightTheme ? this.dialog.lightPanel : this.dialog.darkPanel).getOutlineColor()
    );
    this.dialog.updatePreview();
    this.dialog.borderSeekBar.setOnSeekBarChangeListener(new BorderSeekBarListener(this.dialog));
    this.dialog.preference = this;
    this.dialog.picker.setAlphaSliderVisible(this.alphaSlider);
    WidgetUtils.setVisibilities(
      this.dialog.contentView,
      new int[]{R.id.borderseekbar, R.id.borderseekbar_desc},
      this.borderSlider ? View.VISIBLE : View.GONE
    );
    this.dialog.borderPanel.setVisibility(this.borderColor ? View.VISIBLE : View.GONE);
    View boldView = this.dialog.boldCheck;
    if (boldView != null) {
      boldView.setVisibility(this.boldText ? View.VISIBLE : View.GONE);
    }
    View thinView = this.dialog.thinCheck;
    if (thinView != null) {
      thinView.setVisibility(this.thinText ? View.VISIBLE : View.GONE);
    }
    // With borderValue 10 and borderMax 12, the earlier setMax(8) had clamped progress to 8, and
    // this pair brings it back to 10.
    this.dialog.borderMax = this.borderMax;
    if (this.dialog.borderSeekBar != null) {
      this.dialog.borderSeekBar.setMax(this.borderMax);
      this.dialog.borderSeekBar.setProgress(this.dialog.borderValue);
    }
    this.dialog.hexField = (EditText) this.dialog.contentView.findViewById(R.id.colorvalue);
    this.dialog.setColorText(this.dialog.picker.getColor());
    // The limit is two characters longer when alpha is editable, leaving room for the alpha hex
    // pair.
    int maxLength = this.dialog.picker.getAlphaSliderVisible() ? 9 : 7;
    this.dialog.hexField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    this.dialog.hexField.addTextChangedListener(new ColorHexWatcher(this.dialog));
    // Restoring after all the wiring lets the saved dialog values overwrite those just seeded from
    // value.
    if (state != null) {
      this.dialog.onRestoreInstanceState(state);
    }
    this.dialog.show();
  }

  public final void updatePreview() {
    if (this.preferenceView != null) {
      // The widget frame's children are replaced by a fresh ImageView on each call, so repeated
      // binds don't stack previews.
      ImageView imageView = new ImageView(getContext());
      LinearLayout linearLayout = (LinearLayout) this.preferenceView.findViewById(android.R.id.widget_frame);
      if (linearLayout != null) {
        linearLayout.setVisibility(View.VISIBLE);
        // At density 2 this gives a 62 px square bitmap, 16 px of right padding and a pattern size
        // of 10.
        int densedWidth = (int) (density * 31);
        int densedPadding = (int) (8 * density);
        int densedToDraw = (int) (5 * density);
        int top = linearLayout.getPaddingTop();
        int bottom = linearLayout.getPaddingBottom();
        linearLayout.setPadding(linearLayout.getPaddingLeft(), top, densedPadding, bottom);
        int childCount = linearLayout.getChildCount();
        if (childCount > 0) {
          linearLayout.removeViews(0, childCount);
        }
        linearLayout.addView(imageView);
        linearLayout.setMinimumWidth(0);
        imageView.setBackgroundDrawable(new PatternDrawable(densedToDraw, true, false));
        Bitmap bitmap = Bitmap.createBitmap(densedWidth, densedWidth, Bitmap.Config.ARGB_8888);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(WidgetUtils.getColorAt(0, this.value));
        // At density 2, w/4 is 15 by integer division, so the two filled circles, one per colour,
        // sit at (19, 19) and (42, 42) with radius 11.
        canvas.drawCircle((w / 4) + (2 * this.density), (h / 4) + (2 * this.density), (h / 4) - (2 * this.density), p);
        p.setColor(WidgetUtils.getColorAt(1, this.value));
        canvas.drawCircle((w / 4) + (w / 2) - (2 * this.density), (h / 4) + (h / 2) - (2 * this.density), (h / 4) - (2 * this.density), p);
        // Border color
        if (this.borderColor || this.borderSlider) {
          // The outline circles have radius h/4 and a stroke of 2 density units; at density 2 that
          // is radius 15 and a 4 px line whose inner edge, at 13, is 2 px outside the fill.
          p.setStrokeWidth(2 * this.density);
          p.setStyle(Paint.Style.STROKE);
          p.setColor(WidgetUtils.getColorAt(2, this.value));
          canvas.drawCircle((w / 4) + (2 * this.density), (h / 4) + (2 * this.density), (h / 4), p);
          p.setColor(WidgetUtils.getColorAt(3, this.value));
          canvas.drawCircle((w / 4) + (w / 2) - (2 * this.density), (h / 4) + (h / 2) - (2 * this.density), (h / 4), p);
        }
        imageView.setImageBitmap(bitmap);
      }
    }
  }

  public final void updateValue(String value) {
    // When the preference is not persistent, the value lives only in this field.
    if (isPersistent()) {
      persistString(value);
    }
    this.value = value;
    updatePreview();
    try {
      // getOnPreferenceChangeListener returns null when no listener is set; the resulting
      // NullPointerException is caught so the update still completes, and the listener's boolean
      // result is ignored.
      getOnPreferenceChangeListener().onPreferenceChange(this, value);
    } catch (NullPointerException e) {
    }
  }

}
