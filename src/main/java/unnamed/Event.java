/*
 * Wraps a payload as an event whose priority is always Priority.DEFAULT and whose code is null, so
 * equality and hashing rest on the payload.
 */
package unnamed;

public final class Event {
    public final Payload payload;

    public Event(Payload payload) {
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Event)) {
            return false;
        }
        Event event = (Event) other;
        return this.payload.equals(event.payload) && Priority.DEFAULT.equals(Priority.DEFAULT);
    }

    @Override
    public final int hashCode() {
        // Mixes the payload hash with the default priority's hash, so equal payloads give equal
        // hashes.
        return (this.payload.hashCode() ^ 1000003 * 1000003) * 1000003 ^ Priority.DEFAULT.hashCode();
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + Priority.DEFAULT + "}";
    }
}
