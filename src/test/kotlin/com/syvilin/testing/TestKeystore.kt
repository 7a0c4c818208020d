/*
 * Installs, for each test, a JCA provider named AndroidKeyStore with a key store and an AES key
 * generator that share one in-memory map from alias to key. before removes any earlier provider of
 * that name and empties the map, so keys never carry over from one test to the next, and after
 * removes the provider. The generator learns the alias from a KeyGenParameterSpec at init and
 * files each new key under it, where the store's getKey then finds it.
 */
package com.syvilin.testing

import android.security.keystore.KeyGenParameterSpec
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
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import org.junit.rules.ExternalResource

/**
 * The host's part for the running app's SecretStore under Robolectric: a device has the platform
 * "AndroidKeyStore" provider, Robolectric has none. This rule installs one for the test with the two
 * services SecretStore uses (a key store holding keys by alias in memory, and an AES key generator
 * that keeps its key under the spec's alias), and removes it afterwards.
 */
class TestKeystore : ExternalResource() {
    override fun before() {
        // Removing first lets addProvider succeed even if a provider of this name is still
        // registered, since addProvider does not replace an existing one.
        Security.removeProvider(NAME)
        keys.clear()
        Security.addProvider(object : Provider(NAME, "1.0", "test AndroidKeyStore") {
            init {
                // Maps each service to a class name that the JCA instantiates by reflection, so
                // Store and Generator must be public classes with no-argument constructors.
                put("KeyStore.$NAME", Store::class.java.name)
                put("KeyGenerator.AES", Generator::class.java.name)
            }
        })
    }

    override fun after() {
        Security.removeProvider(NAME)
    }

    /**
     * Every instance reads and writes the companion's shared map, so a key made by Generator is
     * visible through any Store the provider hands out.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * load and store do nothing: the keys live only in the map, so loading with no stream is
         * enough to use the store.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        /**
         * There are no certificates: the certificate queries answer null or false, and raw-byte
         * key entries and certificate entries throw.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only a KeyGenParameterSpec is accepted; any other spec fails the cast.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Asks the JCA for an AES generator, makes a 256-bit key and files it under the alias from
         * init. Without a spec-based init, the alias stays empty.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }

    private companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * A synchronized map gives calls from different threads one shared view. LinkedHashMap
         * keeps aliases in insertion order for engineAliases.
         */
        val keys = Collections.synchronizedMap(LinkedHashMap<String, Key>())
    }
}
