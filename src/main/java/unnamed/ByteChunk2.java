/*
 * Holds a payload byte array with a compressed flag and a source size, all set once at
 * construction.
 */
package unnamed;

public final class ByteChunk2 {
    public final boolean compressed;
    public final byte[] payload;
    public final int sourceSize;

    public ByteChunk2(int sourceSize, boolean compressed, byte[] payload) {
        this.sourceSize = sourceSize;
        this.payload = payload;
        this.compressed = compressed;
    }
}
