/*
 * Exercises SecretStore with an in-memory AES key passed in as a lambda, and reads the raw
 * "secrets" SharedPreferences to see the form the store actually writes. The tests cover
 * encryption at rest, reading back from a fresh instance, blank values, unreadable stored values,
 * and a store built without the key lambda, which must throw rather than write.
 */
package com.syvilin.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.syvilin.core.ai.ProviderId
import java.security.KeyStoreException
import javax.crypto.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecretStoreTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    /**
     * Mode 0 is MODE_PRIVATE. The tests open the same preferences file as SecretStore to look at
     * the stored text directly.
     */
    private val prefs = context.getSharedPreferences("secrets", 0)

    @Test
    fun keysAreStoredEncryptedAndReadBackByANewInstance() {
        assertTrue(SecretStore(context) { key }.write(ProviderId.OPENAI.name, "sk-123"))
        // The !! fails if nothing was stored under the provider's name. The stored string must not
        // contain the plain key.
        assertFalse(prefs.getString(ProviderId.OPENAI.name, null)!!.contains("sk-123"))

        // A second instance with the same key has to decrypt the stored value and report OpenAI as
        // configured.
        val reopened = SecretStore(context) { key }
        assertEquals("sk-123", reopened.read(ProviderId.OPENAI.name))
        assertEquals(setOf(ProviderId.OPENAI), reopened.configured.value)
    }

    @Test
    fun blankValueRemovesTheSecret() {
        val store = SecretStore(context) { key }
        store.setSecret(ExportSecret.NOTION_TOKEN, "secret_1")
        assertEquals(setOf(ExportSecret.NOTION_TOKEN), store.configuredSecrets.value)
        // A value of a single space counts as blank: write returns false, clears the earlier
        // token, and configuredSecrets drops it.
        assertFalse(store.write(ExportSecret.NOTION_TOKEN.key, " "))
        assertNull(store.read(ExportSecret.NOTION_TOKEN.key))
        assertEquals(emptySet<ExportSecret>(), store.configuredSecrets.value)
    }

    @Test
    fun damagedValueReadsAsMissing() {
        // A stored string that is not in the sealed format must read as null, not throw.
        prefs.edit().putString("backup.password", "not-a-sealed-value").commit()
        assertNull(SecretStore(context) { key }.read("backup.password"))
    }

    @Test(expected = KeyStoreException::class)
    fun withoutThePlatformKeystoreNothingIsStoredInTheClear() {
        // With no key lambda the store goes to the platform keystore. Here that throws
        // KeyStoreException, and the finally block still checks that nothing reached the
        // preferences.
        try {
            SecretStore(context).write("backup.password", "hunter2")
        } finally {
            assertFalse(prefs.contains("backup.password"))
        }
    }
}
