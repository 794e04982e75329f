/*
 * Message type with an int field and a string field that starts empty. Its shared default instance
 * is registered in the static block and returned through dispatchMethod.
 */
package unnamed;

public final class TextMessage extends GeneratedMessageBase2
{
	private static final TextMessage DEFAULT_INSTANCE;
	private int bitField;
	private int number_;
	private String text_;

	static {
		DEFAULT_INSTANCE = new TextMessage();
		GeneratedMessageBase2.registerDefaultInstance(TextMessage.class, DEFAULT_INSTANCE);
	}

	public TextMessage() {
		this.text_ = "";
	}

	@Override
	public final Object dispatchMethod(final int n, final GeneratedMessageBase2 generatedMessageBase2) {
		// Codes are shifted down by one: 1 yields the byte 1, 3 schema info, 4 a new message, 5 a
		// wrapper of the default and 6 the default itself. Any other code throws a
		// NullPointerException.
		switch (n - 1) {
			default: {
				throw null;
			}
			case 5: {
				return TextMessage.DEFAULT_INSTANCE;
			}
			case 4: {
				return new DefaultInstanceWrapper(TextMessage.DEFAULT_INSTANCE);
			}
			case 3: {
				return new TextMessage();
			}
			case 2: {
				return new RawTextMessageInfo(TextMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "" });
			}
			case 0: {
				return (byte)1;
			}
		}
	}
}
