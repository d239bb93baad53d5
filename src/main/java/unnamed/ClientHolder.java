/*
 * Holds a Callbacks delegate in one final field.
 */
package unnamed;

public final class ClientHolder {

  public final Callbacks delegate;

  public ClientHolder(Clock clock, Callbacks delegate) {
    this.delegate = delegate;
  }

}
