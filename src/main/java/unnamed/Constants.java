package unnamed;

public abstract class Constants {
    public static final int initialValue;

    static {
        initialValue = 0;
        // Reading the field forces Config to be initialized.
        Config config = Config.DEFAULT;
    }
}
