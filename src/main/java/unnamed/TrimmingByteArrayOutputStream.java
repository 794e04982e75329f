/*
 * A ByteArrayOutputStream whose toString decodes its bytes with the owner's charset, reporting an
 * unsupported encoding to ErrorHandler and returning null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class TrimmingByteArrayOutputStream extends ByteArrayOutputStream
{
	public final CharsetHolder owner;

    public TrimmingByteArrayOutputStream(CharsetHolder owner, int size)
    {
        super(size);
        this.owner = owner;
    }

	// Drops a trailing carriage return before decoding.
	@Override
	public final String toString() {
		// Works on a local copy of count, so the buffer stays unchanged and at most one trailing
		// byte is dropped.
		int count = this.count;
		if (count > 0 && this.buf[count - 1] == 13) {
			--count;
		}

		try {
			return new String(this.buf, 0, count, owner.charset.name());
		} catch (UnsupportedEncodingException e) {
			ErrorHandler.handle(e);
			return null;
		}
	}
}
