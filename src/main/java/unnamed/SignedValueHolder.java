/*
 * Keeps a session holder and a kind-6 Numeric made by encoding its primary BigInteger with the
 * codec.
 */
package unnamed;

import java.math.BigInteger;

public final class SignedValueHolder {
    public final SessionHolder source;
    public final Numeric wrapped;

    public SignedValueHolder(Codec codec, SessionHolder source) {
        this.source = source;
        wrapped = new Numeric(6, codec.encode((BigInteger) source.primary));
    }
}
