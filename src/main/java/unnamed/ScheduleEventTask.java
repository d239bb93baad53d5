/*
 * Hands one event to its transport backend: it looks the backend up by name, lets it prepare the
 * event context, and submits a DispatchTask to the dispatcher's executor.
 */
package unnamed;

import java.util.logging.Logger;

public final class ScheduleEventTask implements Runnable {
    public final EventDispatcher dispatcher;
    public final SyncCallback event;
    public final EventContext context;

    public ScheduleEventTask(EventDispatcher dispatcher, SyncCallback event, Logger2 logger, EventContext context) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.context = context;
    }

    @Override
    public final void run() {
        String backendName = this.event.backendName;
        EventContext eventContext = this.context;
        EventDispatcher eventDispatcher = this.dispatcher;
        // Throws NullPointerException here, outside the try, if the dispatcher is null.
        eventDispatcher.getClass();
        Logger logger = EventDispatcher.logger;
        try {
            TransportBackend transportBackend = eventDispatcher.backendRegistry.get(backendName);
            if (transportBackend != null) {
                eventDispatcher.executor.execute(new DispatchTask(eventDispatcher, this.event, ((TransportBackendImpl) transportBackend).prepareContext(eventContext), (byte) 0));
            } else {
                String message = "Transport backend '" + backendName + "' is not registered";
                logger.warning(message);
                new IllegalArgumentException(message);
            }
        } catch (Exception e) {
            // Failures in lookup, preparation or submission, like an unregistered backend, are
            // only logged; this task does not retry.
            logger.warning("Error scheduling event " + e.getMessage());
        }
    }
}
