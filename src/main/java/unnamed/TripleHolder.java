/*
 * Immutable holder that pairs a task config and payload with an int code.
 */
package unnamed;

public final class TripleHolder {
	public final int code;
	public final TaskConfig config;
	public final TaskPayload payload;
	public TripleHolder(TaskConfig config, int code, TaskPayload payload) {
		this.config = config;
		this.code = code;
		this.payload = payload;
	}

}
