package com.syvilin.app.speech

import android.content.Context
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.store.ObjectStore
import java.io.File
import javax.crypto.KeyGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpeechOutputTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun `speak reads Markdown as plain utterances the engine accepts`() {
        val settings = { AppSettings() }
        val ai = LlmClient(
            settings = settings,
            secrets = SecretStore(context) { KeyGenerator.getInstance("AES").generateKey() },
            http = OkHttpClient(),
            localSpeech = { error("not used") },
            usage = UsageLedger(ObjectStore(File(context.filesDir, "usage.json"), ListSerializer(UsageRecord.serializer()), emptyList())),
        )
        val speech = SpeechOutput(context, ai, settings)
        // About 5,000 characters: more than one utterance of at most 3,900.
        val markdown = "# Summary\n\n" + (1..120).joinToString(" ") { "**Point $it** is a sentence about the plan." }

        val job = CoroutineScope(Dispatchers.Default).launch { speech.speak(utteranceId = "summary", text = markdown) }
        // The shadow engine never reports its start-up itself; its utterances finish on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
            Thread.sleep(5)
        }

        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
        assertTrue(job.isCompleted)
        assertEquals(2, spoken.size)
        assertTrue(spoken[0].startsWith("Summary. Point 1 is a sentence about the plan. Point 2 is"))
        assertTrue(spoken.none { '*' in it || '#' in it || it.length > 3_900 })
        assertEquals(null, speech.speaking.value)
    }
}
