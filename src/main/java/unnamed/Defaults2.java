package unnamed;

public abstract class Defaults2 {
	/**
	 * Shared default callback built once when the class loads.
	 */
	public static final RequestCallback DEFAULT_CONFIG = new RequestCallback((byte)11);

	// Makes sure Config is initialized with this class.
	static {
		// Touches the instance so its class is initialized whenever this one is.
		Config config = Config.INSTANCE;
	}

}
