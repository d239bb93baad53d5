/*
 * Holds a Clock; the shared MAIN instance is built with a new Clock and the main looper.
 */
package unnamed;

import android.os.Looper;

public final class MainHandler {
   public static final MainHandler MAIN =
     new MainHandler(
       new Clock(),
       Looper.getMainLooper());
   public final Clock scheduler;
   
   public MainHandler(Clock scheduler, Looper looper) {
      this.scheduler = scheduler;
   }
}
