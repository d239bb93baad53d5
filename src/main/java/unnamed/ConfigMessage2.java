/*
 * Holds a lite protobuf-style message with flags, two FieldRecord values and a version, and
 * answers the base class's dispatch requests from one shared default instance registered at class
 * load.
 */
package unnamed;

public final class ConfigMessage2 extends ProtoLiteMessage {
    private static final ConfigMessage2 DEFAULT_INSTANCE;
    private int flags;
    private FieldRecord first;
    private FieldRecord second;
    private int version;

    static {
        ConfigMessage2 instance = new ConfigMessage2();
        DEFAULT_INSTANCE = instance;
        ProtoLiteMessage.registerDefaultInstance(ConfigMessage2.class, instance);
    }

    @Override // unnamed.ProtoLiteMessage
    public final Object dispatchMethod(int i) {
        // Codes are shifted by one: i of 1 answers initialized, 3 the schema, 4 a new instance, 5
        // a builder, 6 the default; any other i, including 2, throws.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", FieldNames.names});
            case 3:
                return new ConfigMessage2();
            case 4:
                return new ConfigMessage2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
