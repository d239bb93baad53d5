package unnamed;

/**
 * NONE is always 0.
 */
public abstract class Defaults {
   public static final int NONE;

   static {
      NONE = 0;
   }
}
