/*
 * Checks ObjectStore persisting a list of strings to one JSON file: an update is seen by a new
 * instance over the same file, and a missing or unparseable file yields the default list.
 */
package com.syvilin.core.store

import java.io.File
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ObjectStoreTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun store(file: File) = ObjectStore(file, ListSerializer(String.serializer()), listOf("default"))

    @Test
    fun updateIsReadBackByANewInstance() = runTest {
        val file = File(tmp.root, "ask-all.json")
        // The update starts from the default list, so the saved value is [default, hello].
        store(file).update { it + "hello" }
        assertEquals(listOf("default", "hello"), store(file).tags.value)
    }

    @Test
    fun missingOrDamagedFileGivesTheDefault() {
        assertEquals(listOf("default"), store(File(tmp.root, "none.json")).get())
        // A truncated JSON string cannot be parsed, so get falls back to the default instead of
        // throwing.
        val damaged = File(tmp.root, "usage.json").apply { writeText("[\"cut off") }
        assertEquals(listOf("default"), store(damaged).get())
    }
}
