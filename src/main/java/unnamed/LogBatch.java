/*
 * Value holder pairing a log source name with its list of events; LogSourceEncoder writes both
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogBatch {
   public static final int NONE;
   
   public final String source;
   public final List events;

   static {
      NONE = 0;
      Collections.unmodifiableList(new ArrayList<>());
   }
   
   public LogBatch(String source, List events) {
      this.source = source;
      this.events = events;
   }
}
