/*
 * Stores strings encrypted in SharedPreferences. putSecureString encrypts a value with AES-GCM
 * under an AndroidKeyStore key and saves the Base64 IV and ciphertext as "iv:ciphertext";
 * getSecureString splits, decodes and decrypts that text. Both get their key from getOrCreateKey,
 * which creates it on first use under the alias held in secondary. A stored value that cannot be
 * read is deleted and returned as null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * CTSyncBackup's secure token store: values encrypted with AES-GCM under an AndroidKeyStore key, kept in
 * SharedPreferences. The members were the secure-store role of MultiRoleAdapter (its default mode).
 */
public final class SecureTokenStore {

	/**
	 * primary holds the SharedPreferences and secondary the key alias; the methods cast them back,
	 * so they must keep those types.
	 */
	public Object primary;
	public Object secondary;

	public SecureTokenStore(Context ctx) {
		this.primary = ctx.getSharedPreferences("ct_sync_backup_secure", 0);
		this.secondary = "ct_sync_backup_api_tokens";
	}

	public String getSecureString(String key) {
		// Throws NullPointerException for a null key before anything is read.
		key.getClass();
		SharedPreferences prefs = (SharedPreferences) this.primary;
		String stored = prefs.getString(key, null);
		try {
			if (stored == null) return null;
			// With limit 2, the ciphertext part keeps any later colons; text without a colon reads
			// as null.
			String[] parts = stored.split(":", 2);
			if (parts.length != 2) return null;
			byte[] decoded0 = Base64.decode(parts[0], 2);
			byte[] decoded1 = Base64.decode(parts[1], 2);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			SecretKey secretKey = this.getOrCreateKey();
			// The first part is the IV; 128 is the GCM tag length in bits.
			GCMParameterSpec spec = new GCMParameterSpec(128, decoded0);
			// Mode 2 is Cipher.DECRYPT_MODE; doFinal also checks the GCM tag, so an altered value
			// throws.
			cipher.init(2, secretKey, spec);
			byte[] plain = cipher.doFinal(decoded1);
			plain.getClass();
			Charset charset = StandardCharsets.UTF_8;
			return new String(plain, charset);
		} catch (Exception e) {
			// Any failure, such as a lost key or altered text, deletes the entry, so later reads
			// return null at once.
			prefs.edit().remove(key).apply();
			return null;
		}
	}

	public SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		// AndroidKeyStore must be loaded, here with null, before getKey.
		keyStore.load(null);
		Key stored = keyStore.getKey((String) this.secondary, null);
		SecretKey existing = (stored instanceof SecretKey) ? (SecretKey) stored : null;
		if (existing != null) {
			return existing;
		}
		KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		// Purpose 3 allows encrypt and decrypt; GCM without padding matches the cipher both
		// methods use.
		KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder((String) this.secondary, 3)
				.setBlockModes("GCM")
				.setEncryptionPaddings("NoPadding")
				.build();
		generator.init(spec);
		SecretKey key = generator.generateKey();
		key.getClass();
		return key;
	}

	public void putSecureString(String key, String value) {
		try {
			SharedPreferences prefs = (SharedPreferences) this.primary;
			key.getClass();
			// A null or empty value removes the entry, so a later read returns null.
			if (value != null && value.length() != 0) {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				SecretKey secretKey = this.getOrCreateKey();
				// Mode 1 is ENCRYPT_MODE; without parameters the cipher picks a fresh IV, read
				// back below for decryption.
				cipher.init(1, secretKey);
				byte[] plain = value.getBytes(StandardCharsets.UTF_8);
				plain.getClass();
				byte[] encrypted = cipher.doFinal(plain);
				byte[] iv = cipher.getIV();
				// Flag 2 is NO_WRAP, so no line breaks; ':' is not a Base64 character, so the
				// split finds the boundary.
				String ivStr = Base64.encodeToString(iv, 2);
				String encryptedStr = Base64.encodeToString(encrypted, 2);
				String[] pieces = new String[]{ivStr, encryptedStr};
				String separator = ":";
				String joined = String.join(separator, pieces);
				prefs.edit().putString(key, joined).apply();
			} else {
				prefs.edit().remove(key).apply();
			}
		} catch (Throwable thrown) {
			// Rethrows checked exceptions unchanged without declaring them.
			throw sneakyThrow(thrown);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
