package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.meltara.notificationwidget.R;
import com.meltara.preferences.ColorPickerTextPanelView;
import com.meltara.preferences.ColorPickerTextPreference;
import com.meltara.preferences.ColorPickerView;

/**
 * Dialog of a ColorPickerTextPreference: text and outline colours for dark and light mode, bold,
 * thin and outline width. The preference builds the views into the public fields; ok hands the
 * ';' string "dark;light;dark outline;light outline;bold;outline width;thin" back to it.
 */
public final class ColorPickerDialog extends Dialog implements ColorPickerView.OnColorPickerChangedListener, View.OnClickListener {
    public int borderMax;
    /** True while the colours for light mode (darkPanel) are edited, false for dark mode (lightPanel). */
    public boolean lightTheme;
    /** True while the picker edits the outline colour of the selected panel instead of its text colour. */
    public boolean borderSelected;
    public int lightColor;
    public int darkColor;
    public int lightOutlineColor;
    public int darkOutlineColor;
    public int boldValue;
    public int borderValue;
    public int thinValue;
    public View contentView;
    public ColorPickerView picker;
    public ColorPickerTextPanelView lightPanel;
    public ColorPickerTextPanelView darkPanel;
    public ColorPickerTextPanelView borderPanel;
    public CheckBox boldCheck;
    public CheckBox thinCheck;
    public SeekBar borderSeekBar;
    public EditText hexField;
    public ColorHexWatcher hexWatcher;
    public ColorPickerTextPreference preference;

    public ColorPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public final ColorPickerTextPanelView selectedPanel() {
        return lightTheme ? darkPanel : lightPanel;
    }

    /** Colour of the selected panel that the picker edits. */
    public final int selectedColor() {
        return borderSelected ? selectedPanel().getOutlineColor() : selectedPanel().getColor();
    }

    /** Shows the colour in the hex field, as #AARRGGBB with the alpha slider, else #RRGGBB. */
    public final void setColorText(int color) {
        if (hexField == null) {
            return;
        }
        // For example, "#FF112233" becomes "#112233"; this assumes the #AARRGGBB form.
        String text = WidgetUtils.colorToHexString(color).toUpperCase();
        if (!picker.getAlphaSliderVisible()) {
            text = "#" + text.substring(3);
        }
        // Through the watcher's own guard, so showing a colour is not read back as an edit.
        if (hexWatcher != null) {
            // lastText is set first so the watcher takes the new text as already known and does
            // not treat it as an edit.
            hexWatcher.lastText = text;
            hexWatcher.setTextKeepCursor(0, text);
        } else {
            hexField.setText(text);
        }
    }

    /** Puts a colour picked or typed into the text or outline of the selected panel. */
    public final void notifyColorChanged(int color) {
        if (borderSelected) {
            // The outline panel shows the colour being edited.
            selectedPanel().setOutlineColor(color);
            borderPanel.setColor(color);
        } else {
            selectedPanel().setColor(color);
        }
    }

    @Override
    public final void onColorChanged(int color) {
        notifyColorChanged(color);
        setColorText(color);
    }

    /** Applies outline width, bold, thin and the selection to the panels. */
    public final void updatePreview() {
        ColorPickerTextPanelView[] panels = {lightPanel, darkPanel, borderPanel};
        for (ColorPickerTextPanelView panel : panels) {
            // Bold and thin apply to all three panels; the outline width applies only to the two
            // text panels.
            panel.bold = boldValue > 0;
            panel.thin = thinValue > 0;
            panel.invalidate();
        }
        lightPanel.setBorderWidth(borderValue);
        darkPanel.setBorderWidth(borderValue);
        lightPanel.setSelected(!lightTheme);
        darkPanel.setSelected(lightTheme);
        borderPanel.setSelected(borderSelected);
    }

    /** The ';' string the widget reads: four colours, then bold, outline width and thin. */
    public final String getValue() {
        // The field order is the stored format, and the values are read back by position.
        return WidgetUtils.colorToHexString(lightPanel.getColor()) + ";"
                + WidgetUtils.colorToHexString(darkPanel.getColor()) + ";"
                + WidgetUtils.colorToHexString(lightPanel.getOutlineColor()) + ";"
                + WidgetUtils.colorToHexString(darkPanel.getOutlineColor()) + ";"
                + boldValue + ";" + borderValue + ";" + thinValue;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            if (preference != null) {
                // Without a preference, ok only closes the dialog.
                preference.updateValue(getValue());
            }
            dismiss();
            return;
        }
        if (id == R.id.light_color_panel) {
            lightTheme = false;
        } else if (id == R.id.dark_color_panel) {
            lightTheme = true;
        } else if (id == R.id.border_color_panel) {
            // Each click toggles between editing the text colour and editing the outline colour.
            borderSelected = !borderSelected;
        } else {
            // Clicks on other views change nothing and skip the refresh below.
            return;
        }
        // The outline panel shows the outline colour of the mode now selected.
        borderPanel.setColor(selectedPanel().getOutlineColor());
        // setColor without callback, so the picker does not write the colour back into a panel.
        picker.setColor(selectedColor());
        setColorText(selectedColor());
        updatePreview();
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match those read in onRestoreInstanceState.
        state.putInt("light_color", lightPanel.getColor());
        state.putInt("dark_color", darkPanel.getColor());
        state.putInt("light_outline", lightPanel.getOutlineColor());
        state.putInt("dark_outline", darkPanel.getOutlineColor());
        state.putInt("bold", boldValue);
        state.putInt("border", borderValue);
        state.putInt("thin", thinValue);
        state.putBoolean("light_theme", lightTheme);
        state.putBoolean("border_selected", borderSelected);
        return state;
    }

    @Override
    public final void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        lightPanel.setColor(state.getInt("light_color", lightPanel.getColor()));
        darkPanel.setColor(state.getInt("dark_color", darkPanel.getColor()));
        lightPanel.setOutlineColor(state.getInt("light_outline", lightPanel.getOutlineColor()));
        darkPanel.setOutlineColor(state.getInt("dark_outline", darkPanel.getOutlineColor()));
        lightTheme = state.getBoolean("light_theme", lightTheme);
        borderSelected = state.getBoolean("border_selected", borderSelected);
        // The values are also set directly below, because setChecked reports nothing when the box
        // already has that state.
        boldCheck.setChecked(state.getInt("bold", boldValue) > 0);
        thinCheck.setChecked(state.getInt("thin", thinValue) > 0);
        boldValue = state.getInt("bold", boldValue);
        thinValue = state.getInt("thin", thinValue);
        borderValue = state.getInt("border", borderValue);
        // setProgress also reaches BorderSeekBarListener if the progress changes; borderValue is
        // already set either way.
        borderSeekBar.setProgress(borderValue);
        borderPanel.setColor(selectedPanel().getOutlineColor());
        picker.setColor(selectedColor());
        setColorText(selectedColor());
        updatePreview();
    }
}
