package unnamed;

import android.view.View;

/**
 * Click handler of the step buttons of a StepSeekBar (kind 2): the button with id 10001 moves the
 * bar one step down, the one with id 10002 one step up.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final StepSeekBar stepSeekBar;

    public ButtonClickListener(int kind, StepSeekBar stepSeekBar) {
        this.kind = kind;
        this.stepSeekBar = stepSeekBar;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 2 reacts. Any other kind, or any other button id, is ignored.
        if (kind == 2) {
            if (view.getId() == 10001) {
                stepSeekBar.step(-1);
            } else if (view.getId() == 10002) {
                stepSeekBar.step(1);
            }
        }
    }
}
