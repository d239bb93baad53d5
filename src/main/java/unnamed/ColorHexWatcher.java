/*
 * Keeps a color picker in step with a hex text field. Each edit is uppercased and given one
 * leading '#'. It is then either reverted to the last accepted text, if it holds non-hex
 * characters, or parsed and pushed to the picker, which then notifies the dialog. The updating
 * flag stops the watcher reacting to its own rewrites.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/** Updates the color hex representation. */
public final class ColorHexWatcher implements TextWatcher {
    public final ColorPickerDialog dialog;
    public String lastText;
    public boolean updating;
    /**
     * Read once, so showing or hiding the alpha slider later has no effect on how typed values are
     * treated.
     */
    public final boolean alphaEnabled;

    public ColorHexWatcher(final ColorPickerDialog dialog) {
        this.dialog = dialog;
        this.lastText = dialog.hexField.getText().toString();
        this.alphaEnabled = dialog.picker.getAlphaSliderVisible();
        dialog.hexWatcher = this;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // Set only inside setTextKeepCursor, whose setText would otherwise re-enter this method.
        if (!updating) {
            final String originalText = s.toString().toUpperCase();

            if (!originalText.startsWith("#")) {
                // We want the text to contain the pound, so if it
                // doesn't already, add it to this change as well.
                final String result = "#" + originalText.replace("#", "");
                // This setText is not guarded, so it re-enters this method and the corrected text
                // is validated there.
                this.dialog.hexField.setText(result);
                this.dialog.hexField.setSelection(1);
                return;
            }

            if (!originalText.matches("#[0-9A-F]*") || originalText.length() <= 0) {
                // A slide of -1 steps back over the rejected character: typing G at index 2 of
                // "#F0" gives "#FG0" with the cursor at 3, which reverts to "#F0" with the cursor
                // at 2.
                this.setTextKeepCursor(-1, this.lastText);
                return;
            }

            this.lastText = originalText;

            long colorVal;
            String textWithValidHash;

            if (!originalText.startsWith("#")) {
                textWithValidHash = "#" + originalText;
            } else {
                textWithValidHash = originalText;
            }

            try {
                // A bare "#" gives 0, as do digits too large for a long.
                colorVal = textWithValidHash.length() > 1 ?
                        Long.parseLong(textWithValidHash.substring(1), 16)
                        : 0;
            } catch (Exception ex) {
                colorVal = 0;
            }

            // Without alpha the opaque bits are forced on, so "#FF0000" compares as 0xFFFF0000,
            // and an unchanged color skips the update.
            if (this.dialog.picker.getColor() != ((int) colorVal | (this.alphaEnabled ? 0 : 0xFF000000))) {
                if (!this.alphaEnabled) {
                    colorVal |= 0xFF000000L;
                }
                this.dialog.picker.setColor((int) colorVal);
                // first argument is how far the cursor moves after the text is replaced
                this.setTextKeepCursor(0, originalText);
                this.dialog.notifyColorChanged((int) colorVal);
            }
        }
    }

    public final void setTextKeepCursor(int cursorSlide, String text) {
        this.updating = true;
        int selectedIndexStart = this.dialog.hexField.getSelectionStart();
        this.dialog.hexField.setText(text);
        if (selectedIndexStart > 0 && selectedIndexStart <= text.length()) {
            this.dialog.hexField.setSelection(selectedIndexStart + cursorSlide);
        } else {
            this.dialog.hexField.setSelection(text.length());
        }
        this.updating = false;
    }
}
