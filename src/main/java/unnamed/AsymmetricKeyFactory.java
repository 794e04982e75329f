/*
 * Builds public and private key objects from encoded input and turns them back into standard Java
 * key specs. The six object identifiers gathered at class load are handed to the base class on
 * construction. generatePublic and generatePrivate each parse the input, keep the parsed info and
 * take the raw key bytes from its params. engineGetKeySpec and engineTranslateKey accept only the
 * PublicKeyImpl and PrivateKeyImpl types these produce.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public final class AsymmetricKeyFactory extends KeyFactoryBase {
    public static final HashSet SUPPORTED_OIDS;

    static {
        HashSet hashSet = new HashSet();
        // The field is assigned before any entries are added; all six are present once the static
        // block ends.
        SUPPORTED_OIDS = hashSet;
        hashSet.add(OidConstants.OID_0);
        hashSet.add(OidConstants.OID_1);
        hashSet.add(OidConstants.OID_2);
        hashSet.add(OidConstants.OID_3);
        hashSet.add(OidConstants.OID_4);
        hashSet.add(OidConstants.OID_5);
    }

    public AsymmetricKeyFactory() {
        super(SUPPORTED_OIDS);
    }

    @Override
    public final PublicKey generatePublic(EncodedKeyInput encodedKeyInput) {
        PublicKeyImpl publicKeyImpl = new PublicKeyImpl();
        PublicKeyInfo pubKeyInfo = (PublicKeyInfo) SubjectKeyParser.parse(encodedKeyInput);
        publicKeyImpl.info = pubKeyInfo;
        // The parsed params must be an AlgorithmParams or the cast throws; their keyData goes
        // through ArrayHelpers.copy before it is stored.
        publicKeyImpl.keyBytes = ArrayHelpers.copy(((AlgorithmParams) pubKeyInfo.params).keyData);
        return publicKeyImpl;
    }

    @Override
    public final PrivateKey generatePrivate(EncodedPrivateKeyInput encodedPrivateKeyInput) throws IOException {
        PrivateKeyImpl privateKeyImpl = new PrivateKeyImpl();
        PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo) PrivateKeyParser.parse(encodedPrivateKeyInput);
        // Unlike public keys, private keys also keep the attributes carried by the input.
        privateKeyImpl.attributes = encodedPrivateKeyInput.attributes;
        privateKeyImpl.info = privateKeyInfo;
        privateKeyImpl.keyBytes = ArrayHelpers.copy(((AlgorithmParams) privateKeyInfo.params).keyData);
        return privateKeyImpl;
    }

    /**
     * A private key yields only a PKCS8EncodedKeySpec and a public key only an X509EncodedKeySpec,
     * each requested as that class or a subclass. Any other spec for a known key reaches the
     * "Unknown key specification" error, and any other key class fails with "Unsupported key
     * type".
     */
    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        if (key instanceof PrivateKeyImpl) {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new PKCS8EncodedKeySpec(((PrivateKeyImpl) key).getEncoded());
            }
        } else {
            if (!(key instanceof PublicKeyImpl)) {
                throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + '.');
            }
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new X509EncodedKeySpec(((PublicKeyImpl) key).getEncoded());
            }
        }
        throw new InvalidKeySpecException(ConcatUtils.concat("Unknown key specification: ", ".", keySpec));
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Either supported type comes back as the same object, unchanged and not re-encoded.
        if (!(key instanceof PrivateKeyImpl)) {
            if (key instanceof PublicKeyImpl) {
                return key;
            }
            throw new InvalidKeyException("Unsupported key type");
        }
        return key;
    }
}
