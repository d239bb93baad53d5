/*
 * Wraps Notification.Builder.setShowWhen and returns the same builder for chaining.
 */
package unnamed;

import android.app.Notification;

public abstract class NotificationHelper {
   public static Notification.Builder setShowWhen(Notification.Builder builder, boolean show) {
      return builder.setShowWhen(show);
   }
}
