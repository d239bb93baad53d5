package unnamed;

import android.view.View;

/**
 * Long press on a step button: repeats the button's click every 100 ms for as long as it is held.
 */
public final class ButtonTouchListener implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Once the button is released the chain stops, because no further run is posted.
                if (view.isPressed()) {
                    view.performClick();
                    // Each run posts itself again while the button stays pressed.
                    view.postDelayed(this, 100);
                }
            }
        });
        // consumed, so releasing the button adds no extra click
        return true;
    }
}
