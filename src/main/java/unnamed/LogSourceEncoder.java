/*
 * Encodes a LogBatch. At class load it builds two field descriptors, logSource and
 * logEventDropped. Each has a property map keyed by LogEventSource.class, holding a ValueEncoder
 * of 1 and 2 respectively. encode then adds the batch's source and its events to the
 * EncoderContext, in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class LogSourceEncoder
  implements Configurator {
   public static final LogSourceEncoder INSTANCE =
     new LogSourceEncoder();
   public static final FieldDescriptor LOG_SOURCE_DESCRIPTOR;
   public static final FieldDescriptor LOG_EVENT_DROPPED_DESCRIPTOR;

   static {
      ValueEncoder sourceTag = new ValueEncoder(1);
      HashMap sourceProperties = new HashMap<>();
      sourceProperties.put(LogEventSource.class, sourceTag);
      LOG_SOURCE_DESCRIPTOR = new FieldDescriptor("logSource",
        Collections.unmodifiableMap(new HashMap<>(sourceProperties)));
      ValueEncoder droppedTag = new ValueEncoder(2);
      HashMap droppedProperties = new HashMap<>();
      droppedProperties.put(LogEventSource.class, droppedTag);
      LOG_EVENT_DROPPED_DESCRIPTOR = new FieldDescriptor("logEventDropped",
        Collections.unmodifiableMap(new HashMap<>(droppedProperties)));
   }

   @Override
   public final void encode(Object value, Object enc) throws IOException {
      // Both casts throw ClassCastException unless the arguments are a LogBatch and an
      // EncoderContext.
      LogBatch batch = (LogBatch) value;
      EncoderContext context = (EncoderContext) enc;
      context.add(
        LOG_SOURCE_DESCRIPTOR,
        batch.source);
      context.add(
        LOG_EVENT_DROPPED_DESCRIPTOR,
        batch.events);
   }
}
