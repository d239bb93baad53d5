/*
 * Encodes a LogRequestData into an EncoderContext as four named fields. The static block builds
 * each field's descriptor once, pairing a ValueEncoder numbered 1 to 4 with LogEventSource.class
 * in an unmodifiable property map. encode casts its arguments and adds window, logSourceMetrics,
 * globalMetrics and appNamespace, in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class LogRequestEncoder implements Configurator {

  public static final FieldDescriptor LOG_SOURCE_METRICS_DESCRIPTOR;
  public static final FieldDescriptor WINDOW_DESCRIPTOR;
  public static final FieldDescriptor GLOBAL_METRICS_DESCRIPTOR;
  public static final FieldDescriptor APP_NAMESPACE_DESCRIPTOR;

  @Override
  public final void encode(Object value, Object target) throws IOException {
    // Either cast throws ClassCastException if the arguments are not a LogRequestData and an
    // EncoderContext.
    LogRequestData request = (LogRequestData)value;
    EncoderContext context = (EncoderContext)target;
    context.add(WINDOW_DESCRIPTOR, request.window);
    context.add(LOG_SOURCE_METRICS_DESCRIPTOR, request.logSourceMetrics);
    context.add(GLOBAL_METRICS_DESCRIPTOR, request.globalMetrics);
    context.add(APP_NAMESPACE_DESCRIPTOR, request.appNamespace);
  }

  public static final LogRequestEncoder INSTANCE;

  static {
    LogRequestEncoder encoder = new LogRequestEncoder();
    INSTANCE = encoder;
    ValueEncoder valueEncoder = new ValueEncoder(1);
    HashMap properties = new HashMap();
    properties.put(LogEventSource.class, valueEncoder);
    // The map is copied before it is wrapped, so later changes to properties cannot reach the
    // descriptor. Each descriptor gets a fresh map with the next encoder number.
    WINDOW_DESCRIPTOR = new FieldDescriptor("window", Collections.unmodifiableMap(new HashMap(properties)));
    valueEncoder = new ValueEncoder(2);
    properties = new HashMap();
    properties.put(LogEventSource.class, valueEncoder);
    LOG_SOURCE_METRICS_DESCRIPTOR = new FieldDescriptor("logSourceMetrics", Collections.unmodifiableMap(new HashMap(properties)));
    valueEncoder = new ValueEncoder(3);
    properties = new HashMap();
    properties.put(LogEventSource.class, valueEncoder);
    GLOBAL_METRICS_DESCRIPTOR = new FieldDescriptor("globalMetrics", Collections.unmodifiableMap(new HashMap(properties)));
    valueEncoder = new ValueEncoder(4);
    properties = new HashMap();
    properties.put(LogEventSource.class, valueEncoder);
    APP_NAMESPACE_DESCRIPTOR = new FieldDescriptor("appNamespace", Collections.unmodifiableMap(new HashMap(properties)));
  }
}
