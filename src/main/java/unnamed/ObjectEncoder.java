/*
 * Contract for writing a value to an encoder object; implementations may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ObjectEncoder {
   void encode(Object value, Object enc) throws IOException;
}
