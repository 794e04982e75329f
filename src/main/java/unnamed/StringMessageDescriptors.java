/*
 * Builds one shared u9e when the class loads, pairing a string type with a message type and the
 * message's default instance.
 */
package unnamed;

public abstract class StringMessageDescriptors {
    public static final u9e stringMessageDescriptor;

    static {
        jje stringType = jje.STRING;
        jje messageType = jje.MESSAGE;
        MapValueMessage defaultValue = MapValueMessage.getDefaultInstance();
        stringMessageDescriptor = new u9e(stringType, messageType, defaultValue);
    }
}
