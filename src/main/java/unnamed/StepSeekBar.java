package unnamed;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar between a decrement and an increment button. The progress runs from 0 to max; each
 * button press moves it one step, and the listener hears every change as from the inner bar.
 */
public final class StepSeekBar extends LinearLayout {
    public int unitSize;
    public boolean touchEnabled;
    public TextView labelView;
    public ImageButton decrementButton;
    public ImageButton incrementButton;
    public SeekBar seekBar;
    public int max = 100;
    public int progress;
    public SeekBar.OnSeekBarChangeListener listener;

    public StepSeekBar(Context context) {
        super(context);
    }

    public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public final void setMax(int max) {
        // A negative max becomes 0, which leaves only progress 0.
        this.max = max < 0 ? 0 : max;
        if (seekBar != null) {
            seekBar.setMax(this.max);
        }
        // A progress beyond a lowered max is clamped and reported as a non-user change. For
        // example, progress 80 with max 50 becomes 50.
        if (progress > this.max) {
            setProgress(progress);
        }
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int value) {
        update(value, false);
    }

    /**
     * Moves the progress by the given number of steps, as a user change.
     */
    public final void step(int steps) {
        // Overshooting stops at the ends: step(5) at progress 98 of 100 gives 100.
        update(progress + steps, true);
    }

    /**
     * Keeps the value within 0..max, shows it on the inner bar and reports it to the listener.
     */
    public final void update(int value, boolean fromUser) {
        if (value < 0) {
            value = 0;
        }
        if (value > max) {
            value = max;
        }
        progress = value;
        // progress is assigned first. The inner bar's callback then sees the equal value in
        // SeekBarListener and does not report a second time.
        if (seekBar != null && seekBar.getProgress() != value) {
            seekBar.setProgress(value);
        }
        if (listener != null) {
            // This reports even when the value did not change, for example step(1) at max.
            listener.onProgressChanged(seekBar, value, fromUser);
        }
    }
}
