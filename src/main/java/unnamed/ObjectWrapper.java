/*
 * Keeps an arbitrary object inside a binder stub with the object-wrapper interface descriptor.
 */
package unnamed;

public final class ObjectWrapper extends BinderStub {
    public final Object wrapped;

    public ObjectWrapper(Object obj) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.wrapped = obj;
    }
}
