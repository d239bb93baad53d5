package unnamed;

import android.widget.SeekBar;

/**
 * Listens to the inner bar of a StepSeekBar (kind 1) and hands its changes to the StepSeekBar.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final StepSeekBar stepSeekBar;
    public final int kind;

    public SeekBarListener(StepSeekBar stepSeekBar, int kind) {
        this.stepSeekBar = stepSeekBar;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // changes made through StepSeekBar.update are already reported there
        if (value != stepSeekBar.progress) {
            // update clamps the value to 0..max and passes fromUser on to the StepSeekBar's
            // listener.
            stepSeekBar.update(value, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop pass straight through. Progress changes go through update instead.
        if (stepSeekBar.listener != null) {
            stepSeekBar.listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (stepSeekBar.listener != null) {
            stepSeekBar.listener.onStopTrackingTouch(seekBar);
        }
    }
}
