/*
 * Runnable that first queues an EventDbCallable on the controller's store. If an active network is
 * connected it syncs at once; otherwise it queues a ConnectTask with the same callback and
 * attempt. A SyncException in these steps passes the callback to the failure handler with the
 * attempt raised by one. onDone runs in finally, so it fires after success, failure or any other
 * exception.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkRetryTask implements Runnable {
   public final SyncController host;
   public final SyncCallback callback;
   public final int attempt;
   public final Runnable onDone;
   
   public NetworkRetryTask(SyncController host, SyncCallback callback, int attempt, Runnable onDone) {
      this.host = host;
      this.callback = callback;
      this.attempt = attempt;
      this.onDone = onDone;
   }
   
   @Override
   public final void run() {
      SyncCallback callback = this.callback;
      int attempt1 = attempt;
      Runnable runnable = this.onDone;
      SyncController controller = host;
      TaskQueue queue = controller.queue;
      try {
         TaskQueue store = controller.store;
         EventDbCallable eventDbCallable =
           new EventDbCallable(store, (byte) 1);
         queue.enqueue(eventDbCallable);
         ConnectivityManager connectivityManager =
           (ConnectivityManager) controller.context
             .getSystemService("connectivity");
         NetworkInfo networkInfo =
           connectivityManager.getActiveNetworkInfo();
         // getActiveNetworkInfo returns null when there is no network. Both that case and a
         // disconnected network lead to ConnectTask.
         if (networkInfo != null && networkInfo.isConnected()) {
            controller.performSync(callback, attempt1);
            return;
         }
         ConnectTask connectTask =
           new ConnectTask(controller, callback, attempt1);
         queue.enqueue(connectTask);
         return;
         
      } catch (SyncException ignored) {
         // Example: a failure on attempt 2 is reported as attempt 3. The false argument is passed
         // through unchanged.
         controller.failureHandler.handleFailure(callback, attempt1 + 1, false);
      } finally {
         runnable.run();
      }
   }
}
