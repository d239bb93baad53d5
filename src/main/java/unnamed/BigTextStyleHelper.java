package unnamed;

import android.app.Notification;

/**
 * Helpers for big text style notifications.
 * See {@link Notification.BigTextStyle}.
 */
public abstract class BigTextStyleHelper {
  /**
   * Overrides ContentText in the big form of the template.
   */
  public static Notification.BigTextStyle setBigText(Notification.BigTextStyle style, CharSequence text) {
    return style.bigText(text);
  }

  /**
   * Creates the style
   */
  public static Notification.BigTextStyle createBigTextStyle(Notification.Builder builder) {
    return new Notification.BigTextStyle(builder);
  }

  /**
   * Overrides ContentTitle in the big form of the template.
   */
  public static Notification.BigTextStyle setBigContentTitle(Notification.BigTextStyle style, CharSequence title) {
    return style.setBigContentTitle(title);
  }

  /**
   * Set the first line of text after the detail section in the big form of the template
   */
  public static Notification.BigTextStyle setSummaryText(Notification.BigTextStyle style, CharSequence text) {
    return style.setSummaryText(text);
  }
}
