/*
 * Keeps the androidx.activity.a instance passed at construction in a public final field.
 */
package unnamed;

public final class ActivityResultHelper extends androidx.activity.result.a {
    public final androidx.activity.a activity;

    public ActivityResultHelper(androidx.activity.a activity) {
        super();
        this.activity = activity;
    }
}
