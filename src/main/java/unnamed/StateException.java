/*
 * IllegalStateException subclass that adds only a message-and-cause constructor.
 */
package unnamed;

public final class StateException extends IllegalStateException {

  public StateException(String message, Throwable cause) {
    super(message, cause);
  }
}
