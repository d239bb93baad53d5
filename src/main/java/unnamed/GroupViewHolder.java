package unnamed;

import android.widget.ImageView;

/**
 * Tag of a group row of the history list; keeps the app icon view found at inflation.
 */
public final class GroupViewHolder {
    /**
     * Looked up once at inflation so a reused row skips findViewById.
     */
    public ImageView icon;
}
