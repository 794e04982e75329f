/*
 * Message type with one value slot that can hold one of several case types, plus a separately
 * tracked `config`. Each static setter stores its argument in `value` and records its case number
 * in `valueCase`, so only the last setter called survives. `setConfig` marks presence through a
 * bit instead. `handleMethod` answers numbered requests from the base class with a flag, a layout,
 * a new instance, a builder or the shared default instance.
 */
package unnamed;

public final class ConfigMessage extends GeneratedMessageBase {
    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private int presenceBits;
    private Object value;
    private ConfigData config;
    private ExtraData extra;
    /**
     * 0 means no case value has been set; setters use 2, 3, 4, 5, 7 or 8.
     */
    private int valueCase = 0;

    static {
        // Registers the shared default so the base class can look it up by class.
        GeneratedMessageBase.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    public static void setFourValue(ConfigMessage messageBuilder, CaseFourValue value) {
        messageBuilder.value = value;
        messageBuilder.valueCase = 4;
    }

    public static void setEightValue(ConfigMessage messageBuilder, CaseEightValue value) {
        messageBuilder.value = value;
        messageBuilder.valueCase = 8;
    }

    public static void setThreeValue(ConfigMessage messageBuilder, CaseThreeValue value) {
        messageBuilder.value = value;
        messageBuilder.valueCase = 3;
    }

    public static void setSevenValue(ConfigMessage messageBuilder, CaseSevenValue value) {
        // Of the case setters, only this one dereferences its argument, so a null here throws
        // before anything is stored.
        value.getClass();
        messageBuilder.value = value;
        messageBuilder.valueCase = 7;
    }

    public static void setFiveValue(ConfigMessage messageBuilder, CaseFiveValue value) {
        messageBuilder.value = value;
        messageBuilder.valueCase = 5;
    }

    public static void setTwoValue(ConfigMessage messageBuilder, CaseTwoValue value) {
        messageBuilder.value = value;
        messageBuilder.valueCase = 2;
    }

    public static void setConfig(ConfigMessage messageBuilder, ConfigData value) {
        value.getClass();
        messageBuilder.config = value;
        // Bit mask 1 records that `config` was set, independent of `valueCase`.
        messageBuilder.presenceBits |= 1;
    }

    public static ConfigMessageBuilder newBuilder() {
        // Builders start from the shared default instance via the base class.
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object handleMethod(int method) {
        // Shifting by one maps request 1 to case 0, 3 to the layout, 4 to a new message, 5 to a
        // builder and 6 to the default instance; request 2 falls to default.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // The case classes fill positions 4 to 7, 9 and 10, in the same order as their
                // case numbers 2, 3, 4, 5, 7 and 8.
                Object[] objects = new Object[]{"", "", "", "", CaseTwoValue.class, CaseThreeValue.class, CaseFourValue.class, CaseFiveValue.class, "", CaseSevenValue.class, CaseEightValue.class};
                return new MessageLayout(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // Any unhandled request, including 2, ends with `NullPointerException` from `throw
                // null`.
                throw null;
        }
    }
}
