/*
 * Writes a check box's state into the dialog as 1 or 0 and refreshes the preview panels, so
 * getValue and a saved state carry it.
 */
package unnamed;

import android.widget.CompoundButton;

/** Check boxes of the ColorPickerDialog: kind 0 is thin text, kind 1 bold text. */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ColorPickerDialog dialog;
    public final byte kind;

    public CheckedListener(ColorPickerDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any kind other than 0 sets bold.
        if (this.kind == 0) {
            this.dialog.thinValue = isChecked ? 1 : 0;
        } else {
            this.dialog.boldValue = isChecked ? 1 : 0;
        }
        this.dialog.updatePreview();
    }
}
