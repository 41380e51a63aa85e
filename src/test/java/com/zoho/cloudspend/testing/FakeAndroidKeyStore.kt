/*
 * Registers a JCA provider named AndroidKeyStore. Its KeyStore and its AES KeyGenerator share one
 * in-memory map from alias to key. AesGenerator makes each key with the JVM's SunJCE AES
 * generator. When it was given a parameter spec, it also stores the key under the spec's keystore
 * alias, so a later KeyStore lookup by that alias returns the same key. The map is held in the
 * companion object, so keys outlive single tests within one JVM. install() must run before any
 * code asks for the provider, which is why AppTestBase calls it from its init block.
 */
package com.zoho.cloudspend.testing

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the device's Android keystore, which Robolectric does not have: an in-memory
 * "AndroidKeyStore" provider with AES key generation, so that the app's EncryptedSharedPreferences
 * (util/PreferenceUtil.kt) work in tests and in the start run.
 */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "in-memory Android keystore for Robolectric") {
    /**
     * JCA resolves these service names to class names and instantiates them by reflection, so both
     * nested classes keep public no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /**
     * Only key entries are kept: there are no certificates, byte-array entries throw, and load and
     * store do nothing, so KeyStore.load(null) succeeds.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * The date returned is the time of the call, not when the key was stored.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The aliases are copied into a list, so the enumeration does not see later changes to the
         * map.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        // a KeyGenParameterSpec, read by reflection: the provider may have been registered from
        // another Robolectric sandbox's class loader
        private var spec: AlgorithmParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params }
        /**
         * A size given here is ignored; only the spec's key size counts.
         */
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineGenerateKey(): SecretKey {
            // The size comes from the spec's getKeySize. With no spec, or a size of zero or below,
            // it is 256 bits; a spec asking for 128 gives a 128-bit key.
            val size = spec?.let { it.javaClass.getMethod("getKeySize").invoke(it) as Int }?.takeIf { it > 0 } ?: 256
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
            // Without a spec the key is returned but never stored, so no KeyStore alias can find
            // it.
            spec?.let { keys[it.javaClass.getMethod("getKeystoreAlias").invoke(it) as String] = key }
            return key
        }
    }

    companion object {
        /**
         * The map is synchronized because keys can be generated and read on different threads.
         */
        private val keys = Collections.synchronizedMap(HashMap<String, Key>())

        /** Registers the provider once for the JVM. */
        fun install() {
            // If any provider named AndroidKeyStore is already registered, nothing is added, so
            // repeated calls register at most one instance.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeAndroidKeyStore())
        }
    }
}
