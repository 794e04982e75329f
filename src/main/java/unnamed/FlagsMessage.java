/*
 * Message type with two boolean fields and an int bit field. Its shared default instance is
 * created and registered once in the static block, and dispatchMethod hands it out.
 */
package unnamed;

public final class FlagsMessage extends GeneratedMessageBase implements MessageMarker
{
	private static final FlagsMessage DEFAULT_INSTANCE;
	private boolean enabled_;
	private int flagBits_;
	private boolean visible_;

	static {
		registerDefaultInstance(FlagsMessage.class, DEFAULT_INSTANCE = new FlagsMessage());
	}

	@Override
	public final Object dispatchMethod(final int n, final GeneratedMessageBase generatedMessageBase) {
		// Request codes are shifted down by one: code 1 yields the byte 1, 3 schema info, 4 a new
		// message, 5 a builder and 6 the default instance. Any other code yields null.
		switch (n - 1) {
			default: {
				return null;
			}
			case 5: {
				return FlagsMessage.DEFAULT_INSTANCE;
			}
			case 4: {
				return new MessageBuilder(25, FlagsMessage.DEFAULT_INSTANCE);
			}
			case 3: {
				return new FlagsMessage();
			}
			case 2: {
				return new RawSchemaInfo(FlagsMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "" });
			}
			case 0: {
				return Byte.valueOf((byte)1);
			}
		}
	}
}
