/*
 * Presents KeyParameters as a java.security public key. The algorithm name is looked up from the
 * parameters' algorithm identifier, the encoding is built as key info from the same parameters,
 * and the format is always X.509. Equality and hashing both depend only on keyBytes.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class EncodedPublicKey implements PublicKey, Key {
    public transient KeyParameters keyParams;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only another EncodedPublicKey can be equal, and only when its keyBytes content matches.
        if (obj instanceof EncodedPublicKey) {
            return Arrays.equals(ByteUtils.copy(this.keyParams.keyBytes), ByteUtils.copy(((EncodedPublicKey) obj).keyParams.keyBytes));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return OidNames.nameOf(((KeyAlgorithmParameters) this.keyParams.params).algorithm);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return KeyInfoFactory.createKeyInfo(this.keyParams).getEncoded();
        } catch (IOException unused) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        // This hashes the same bytes that equals compares, so equal keys get equal hash codes.
        return ByteUtils.hash(ByteUtils.copy(this.keyParams.keyBytes));
    }
}
