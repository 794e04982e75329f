/*
 * Reads exactly expectedLength bytes from the wrapped source, counting down remaining and calling
 * signalEnd the moment it reaches zero. Reads after that return -1, and a source that ends early
 * is reported through Assertions2.checkRemaining.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends LimitedStreamBase {
  public static final byte[] EMPTY_BYTES = new byte[0];

  public final int expectedLength;
  public int remaining;

  public LengthLimitedInputStream(final InputStream in, final int expectedLength, final int limit) {
    super(in, limit);
    // A zero length signals end at once; a negative one is first reported through
    // Assertions2.fail.
    if (expectedLength <= 0) {
      if (expectedLength < 0) {
        Assertions2.fail("negative lengths not allowed");
      }
      signalEnd();
    }
    this.expectedLength = expectedLength;
    this.remaining = expectedLength;
  }

  @Override
  public final int read() throws IOException {
    if (remaining == 0) {
      return -1;
    }
    final int c = source.read();
    if (c >= 0) {
      --remaining;
      if (remaining == 0) {
        signalEnd();
      }
      return c;
    } else {
      Assertions2.checkRemaining(expectedLength, remaining);
      return 0;
    }
  }

  @Override
  public final int read(final byte[] b, final int off, final int len) throws IOException {
    if (remaining == 0) {
      return -1;
    }
    // Requests are capped at remaining: len 100 with 10 bytes left reads at most 10.
    final int readLen = Math.min(len, remaining);
    final int c = source.read(b, off, readLen);
    if (c >= 0) {
      remaining -= c;
      if (remaining == 0) {
        signalEnd();
      }
      return c;
    } else {
      Assertions2.checkRemaining(expectedLength, remaining);
      return 0;
    }
  }

  public final byte[] readRemaining() throws IOException {
    if (remaining == 0) {
      return EMPTY_BYTES;
    }
    // The length is checked against limit before the buffer is allocated: 5000 remaining with a
    // limit of 4096 throws.
    if (remaining >= limit) {
      throw new IOException("corrupted stream - out of bounds length found: "
          + remaining + " >= " + limit);
    }

    final byte[] bytes = new byte[remaining];
    remaining -= StreamUtil.readFully(source, bytes, remaining);
    if (remaining == 0) {
      signalEnd();
      return bytes;
    } else {
      Assertions2.checkRemaining(expectedLength, remaining);
      return null;
    }
  }
}
