/*
 * Exposes an object's encoded byte form, which may fail with an IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encodable {
    byte[] getEncoded() throws IOException;
}
