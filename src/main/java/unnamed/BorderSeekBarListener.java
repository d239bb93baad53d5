package unnamed;

import android.widget.SeekBar;

/** Outline width seek bar of the ColorPickerDialog: the progress is the width field of the value. */
public final class BorderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorPickerDialog dialog;

    public BorderSeekBarListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setProgress on restore also updates the value and the
        // panels.
        this.dialog.borderValue = progress;
        this.dialog.updatePreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
