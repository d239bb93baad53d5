/*
 * Message-lite class with static setters, each of which sets the field's presence bit in bitField
 * before storing the value: label 1, description 2, tag 4, threshold 8, durationMs 16, intervalMs
 * 32, enabled 64, level 128, limit 256, version 512. One default instance is created and
 * registered in the static block. newBuilder and dispatch build on that instance.
 */
package unnamed;

import java.util.Objects;

public final class SettingsProto extends GeneratedMessageLite {
  private static final SettingsProto DEFAULT_INSTANCE;

  private String label = "";

  private String description = "";

  private String tag = "";

  private boolean enabled_;

  private long version_;
  private int bitField;

  private int level_;

  private int limit_;
  private int threshold_;

  private long durationMs_;

  private long intervalMs_;

  public static void setLevel(SettingsProto settingsProto, int value) {
    settingsProto.bitField |= 128;
    settingsProto.level_ = value;
  }

  public static void setLimit(SettingsProto settingsProto, int value) {
    settingsProto.bitField |= 256;
    settingsProto.limit_ = value;
  }

  public static void setThreshold(SettingsProto settingsProto, int value) {
    settingsProto.bitField |= 8;
    settingsProto.threshold_ = value;
  }

  public static void setDurationMs(SettingsProto settingsProto, long value) {
    settingsProto.bitField |= 16;
    settingsProto.durationMs_ = value;
  }

  public static void setIntervalMs(SettingsProto settingsProto, long value) {
    settingsProto.bitField |= 32;
    settingsProto.intervalMs_ = value;
  }

  /**
   * Takes no value: it marks version present and stores a fixed constant.
   */
  public static void setVersion(SettingsProto settingsProto) {
    settingsProto.bitField |= 512;
    settingsProto.version_ = 772604006L;
  }

  public static void setTag(SettingsProto settingsProto, String value) {
    Objects.requireNonNull(value);
    settingsProto.bitField |= 4;
    settingsProto.tag = value;
  }

  /**
   * Marks enabled present while storing false, so the field counts as set even though it holds its
   * default; setLabel does the same with an empty label.
   */
  public static void setEnabled(SettingsProto settingsProto) {
    settingsProto.bitField |= 64;
    settingsProto.enabled_ = false;
  }

  public static void setLabel(SettingsProto settingsProto) {
    settingsProto.bitField |= 1;
    settingsProto.label = "";
  }

  public static void setDescription(SettingsProto settingsProto, String value) {
    settingsProto.bitField |= 2;
    settingsProto.description = value;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  @Override
  public final Object dispatch(int method) {
    // Request numbers start at 1. Method 1 returns the byte 1, 3 the message info, 4 a new
    // instance, 5 a builder and 6 the default instance, which TextPrinter uses to detect defaults.
    // Any other number, including 2, throws.
    switch(method - 1) {
      case 0:
        return Byte.valueOf((byte)1);
      default:
        throw null;
      case 2:
        return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", "", "", ""});
      case 3:
        return new SettingsProto();
      case 4:
        return new Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
    }
  }

  static {
    SettingsProto defaultInstance = new SettingsProto();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(SettingsProto.class, defaultInstance);
  }
}
