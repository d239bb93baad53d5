/*
 * Declares a public constant NONE, which its static initializer sets to zero.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public abstract class EmptyMaps {
   public static final int NONE;

   static {
      NONE = 0;
      Map emptyMap = Collections.EMPTY_MAP;
   }
}
