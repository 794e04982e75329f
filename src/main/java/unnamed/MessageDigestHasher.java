/*
 * Pairs a MessageDigest with a DataBuffer created once per instance; buffer() returns that same
 * buffer on every call.
 */
package unnamed;

import java.security.MessageDigest;

public final class MessageDigestHasher implements BufferProvider {
    public final DataBuffer buffer = new DataBuffer();
    public final MessageDigest digest;

    public MessageDigestHasher(MessageDigest messageDigest) {
        this.digest = messageDigest;
    }

    @Override
    public final DataBuffer buffer() {
        return this.buffer;
    }
}
