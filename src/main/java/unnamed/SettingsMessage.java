/*
 * A message type with seven boolean and int fields plus a presence bitfield. One default instance
 * is created and registered when the class loads. dispatch answers numbered requests: 1 returns
 * the byte 1; 3 returns schema info with two shared enum verifiers; 4 a new instance; 5 a builder;
 * 6 the default instance. Any other request throws.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessageBase2 {
    private static final SettingsMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private boolean mode_;
    private boolean quality_;
    private boolean theme_;
    private boolean volume_;
    private int primaryType_;
    private int secondaryType_;
    private boolean overrideState_;

    static {
        SettingsMessage settingsMessage = new SettingsMessage();
        DEFAULT_INSTANCE = settingsMessage;
        registerDefaultInstance(SettingsMessage.class, settingsMessage);
    }

    @Override
    public final Object dispatch(int i, GeneratedMessageBase2 generatedMessageBase2) {
        // Requests are numbered from 1, so i - 1 picks the case; request 2 falls to the throwing
        // default.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                EnumVerifier verifier = EnumVerifier.SHARED;
                Object[] objArr = {"", "", "", "", "", "", verifier, "", verifier, ""};
                SettingsMessage settingsMessage = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(settingsMessage, "", objArr);
            case 3:
                return new SettingsMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
