// Stand-in for the device's Android Keystore (the JCA provider "AndroidKeyStore", part of the device and
// not of Robolectric): a KeyStore of this process's secret keys by alias, and an AES KeyGenerator that takes
// a KeyGenParameterSpec and keeps the key it makes under the spec's alias. The keys are plain AES keys that
// the JDK's ciphers use. The example host and the tests install it with Security.addProvider.
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Stand-in of the device's Android Keystore") {
  init {
    put("KeyStore.AndroidKeyStore", Store::class.java.name)
    put("KeyGenerator.AES", AesGenerator::class.java.name)
  }

  class Store : KeyStoreSpi() {
    override fun engineGetKey(alias: String, password: CharArray?): Key? = KEYS[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    /**
     * The creation date is always the current time rather than the time the key was stored, as the
     * real Keystore gives.
     */
    override fun engineGetCreationDate(alias: String): Date? = if (KEYS.containsKey(alias)) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
      KEYS[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) {
      KEYS.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(KEYS.keys.toList())
    override fun engineContainsAlias(alias: String) = KEYS.containsKey(alias)
    override fun engineSize() = KEYS.size
    override fun engineIsKeyEntry(alias: String) = KEYS.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
  }

  class AesGenerator : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun engineInit(random: SecureRandom?) = throw IllegalStateException("A KeyGenParameterSpec is required")
    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
      spec = params as? KeyGenParameterSpec ?: throw IllegalArgumentException("A KeyGenParameterSpec is required")
    }
    override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("A KeyGenParameterSpec is required")

    override fun engineGenerateKey(): SecretKey {
      val spec = spec ?: throw IllegalStateException("Not initialized")
      val generator = KeyGenerator.getInstance("AES", "SunJCE")
      generator.init(if (spec.keySize > 0) spec.keySize else 256)
      // The spec's purposes, block modes and authentication settings are ignored, and the key is a
      // plain SunJCE key whose encoded bytes can be read, whereas a real Android Keystore key
      // keeps its material inside the device.
      return generator.generateKey().also { KEYS[spec.keystoreAlias] = it }
    }
  }

  companion object {
    private val KEYS = ConcurrentHashMap<String, SecretKey>()
  }
}
