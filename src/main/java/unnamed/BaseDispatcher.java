/*
 * Abstract base whose constructors and start() do nothing; subclasses supply config creation and
 * request and response handling.
 */
package unnamed;

public abstract class BaseDispatcher {
   public BaseDispatcher() {
      this(new Options());
   }
   
   public BaseDispatcher(Options options) {
   }
   
   public final void start() {
   }
   
   public abstract Options createConfig();
   
   public abstract void handleRequest(Request req);
   
   public abstract void handleResponse(Request resp);
}
