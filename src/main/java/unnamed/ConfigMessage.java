/*
 * Declares a lite message whose fields the message runtime fills. One default instance is built
 * and registered when the class loads, and d answers the runtime's numbered requests.
 */
package unnamed;

public final class ConfigMessage extends GeneratedMessageLite {
    private static final ConfigMessage DEFAULT_INSTANCE;
    // Fields are read and written reflectively by the message runtime.
    private int bitField0_;
    private int limit_;
    private ConfigOptions options_;
    private boolean enabled_;
    private boolean locked_;
    private String name_;
    private ItemList items_;
    private EntryMap entries_;

    /**
     * Text and collection fields start empty rather than null.
     */
    public ConfigMessage() {
        this.name_ = "";
        this.items_ = ItemLists.EMPTY;
        this.entries_ = EntryMaps.EMPTY;
    }

    @Override
    public final Object d(int method) {
        // Codes shift down by one: 1 gives the byte 1, 3 the schema info, 4 a new message, 5 a
        // builder and 6 the default instance; any other code throws.
        int index = method - 1;
        switch (index) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", "", "", EnumVerifiers.VALUE_VERIFIER, "", EnumVerifiers.LIST_VERIFIER, "", SettingsEntry.class, "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    static {
        ConfigMessage defaultInstance = new ConfigMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ConfigMessage.class, defaultInstance);
    }
}
