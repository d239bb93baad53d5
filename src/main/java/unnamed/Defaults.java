package unnamed;

/**
 * The static block only reads Config.DEFAULT; NONE is always 0.
 */
public abstract class Defaults {
   public static final int NONE;

   static {
      NONE = 0;
      Config defaultConfig = Config.DEFAULT;
   }
}
