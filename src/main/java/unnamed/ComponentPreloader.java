package unnamed;

public final class ComponentPreloader {
    // Creates an instance once when this class is initialized.
    static {
        new PreloadedComponent();
    }
}
