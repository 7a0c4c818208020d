/*
 * Combines several unrelated roles in one class, chosen by classId: a WorkManager Operation whose
 * state goes to LiveData and whose result future completes on SUCCESS or FAILURE, a "key=value"
 * list printer, an Insets bounds pair, and a speech-to-text client. The STT role posts an audio
 * file to a /v1/listen endpoint and turns the returned utterances into segments. Both fields are
 * untyped, and each member casts them to the type its role expects. Calling a member from another
 * role's instance throws ClassCastException.
 */
package androidx.work.impl

import androidx.compose.runtime.collection.MutableVector
import androidx.core.graphics.Insets
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Operation
import androidx.work.impl.model.WorkTagDao_Impl
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.executeForJson
import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.ai.stt.SttClient
import com.syvilin.core.ai.stt.SttResult
import com.syvilin.core.ai.stt.audioMediaType
import com.syvilin.core.ai.stt.secondsToMs
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okio.ByteString
import okio.Okio

// classId selects which of the merged roles this instance plays.
class OperationImpl(
    val mOperationState: Any,
    val classId: Int,
    val mOperationFuture: Any) : Operation, SttClient {


    /**
     * Id 8 starts with an empty list for add to fill; toString prints only the second value's
     * simple class name.
     */
    constructor(future: Any) : this(ArrayList<Any>(), 8, future)

    /**
     * Id 7 keeps the Headers companion as state and the string as the second value.
     */
    constructor(future: String, state: Headers.Companion, companion: ByteString.Companion) : this(state, 7, future)

      /**
       * Id 9 holds the provider config and the HTTP client that transcribe and the config getters
       * cast back out.
       */
      constructor(config: ProviderConfig, http: OkHttpClient) : this(config, 9, http)

      /**
       * Id 1 pairs the database with a tag DAO built on that same database.
       */
      constructor(db: WorkDatabase_Impl) : this(db, 1, WorkTagDao_Impl(db))

      /**
       * Id 2 gets two maps, and id 5 gets a reference vector of capacity 16 plus a reference
       * queue. Any other id gets a LiveData and a settable future.
       */
      constructor(classId: Int) : this(when (classId) {
        2 -> LinkedHashMap<Any, Any>()
        5 -> MutableVector<Reference<Any>?>(16)
        else -> MutableLiveData<Any>()
    }, classId, when (classId) {
        2 -> LinkedHashMap<Any, Any>()
        5 -> ReferenceQueue<Any>()
        else -> SettableFuture.create<Any>()
    }) {
        // Only the LiveData/future pairing survives markState's casts, so ids 2 and 5 skip it.
        if (classId != 2) {
            if (classId != 5) {
                markState(Operation.IN_PROGRESS)
            }
        }
    }

    /**
     * For example, add(3, "count") stores "count=3".
     */
    fun add(o: Any?, s: String) {
        val s = ("$s=$o")
        (mOperationState as ArrayList<String?>).add(s)
    }

    override val config: ProviderConfig
        get() = mOperationState as ProviderConfig

    override val maxUploadBytes: Long
        get() {
            // Read from the provider id of the config, so this works only for the STT role.
            return config.id.maxUploadBytes
        }

    override val supportsDiarization: Boolean
        get() {
            return true
        }

    override fun getState(): LiveData<Operation.State> = mOperationState as LiveData<Operation.State>

    override fun getResult(): ListenableFuture<Operation.State.SUCCESS> =
        mOperationFuture as ListenableFuture<Operation.State.SUCCESS>

    /**
     * postValue hands the value to the main thread later, so the future may complete before
     * observers see the new state. IN_PROGRESS only updates the LiveData.
     */
    fun markState(newState: Operation.State) {
        (mOperationState as MutableLiveData<Operation.State>).postValue(newState)
        val future = mOperationFuture as SettableFuture<Any?>
        if (newState is Operation.State.SUCCESS) {
            future.set(newState)
        } else if (newState is Operation.State.FAILURE) {
            future.setException(newState.throwable)
        }
    }

    override fun toString(): String {
        when (classId) {
            6 -> {
                // Only valid when both fields hold Insets.
                return "Bounds{lower=" + mOperationState as Insets + " upper=" + mOperationFuture as Insets + "}"
            }
            8 -> {
                // For example, a String second value with entries a=1 and b=2 prints "String{a=1,
                // b=2}".
                val builder = StringBuilder(100)
                builder.append(mOperationFuture.javaClass.getSimpleName())
                builder.append('{')
                val list = mOperationState as ArrayList<String?>
                val size = list.size
                for (i in 0 until size) {
                    builder.append(list[i])
                    // The separator goes only between entries, so an empty list prints "Name{}".
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Builds a POST to baseUrl plus /v1/listen, sends the file with its media type, and parses the
     * JSON reply into segments.
     */
    override suspend fun transcribe(file: File, language: String?, durationMs: Long?, count: Int?): SttResult {
        val config: ProviderConfig = mOperationState as ProviderConfig
        var string: String = config.baseUrl + "/v1/listen"
        val builder2 = string.toHttpUrl().newBuilder()
        val sttModel = config.sttModel
        string = "nova-3"
        // A blank configured model falls back to "nova-3".
        if (!sttModel.isBlank()) string = sttModel
        builder2.addQueryParameter("model", string)
        builder2.addQueryParameter("diarize", "true")
        builder2.addQueryParameter("utterances", "true")
        builder2.addQueryParameter("smart_format", "true")
        builder2.addQueryParameter("punctuate", "true")
        // A null or blank language makes the server detect the language instead.
        if (language == null || language.isBlank()) {
            builder2.addQueryParameter("detect_language", "true")
        } else {
            builder2.addQueryParameter("language", language)
        }
        val url = builder2.build()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.header("Authorization", "Token " + config.apiKey)
        val type = file.audioMediaType()
        requestBuilder.method("POST", file.asRequestBody(type))
        val request = requestBuilder.build()
        // The config id is passed along with the request for executeForJson to use.
        val json: JsonObject = (mOperationFuture as OkHttpClient).executeForJson(request, config.id)

        val element2 = json.get("results")
        val jsonObject = element2?.jsonObject
        val element4 = jsonObject?.get("utterances")
        val jsonArray = element4?.jsonArray
        // Missing results or utterances becomes an empty list, which leads to the fallback below.
        val elements: List<JsonElement> = jsonArray ?: emptyList()
        val list2 = ArrayList<JsonObject>()
        for (next2 in elements) {
            // Non-object entries in the utterance array are skipped.
            val utteranceObject = next2 as? JsonObject
            if (utteranceObject != null) {
                list2.add(utteranceObject)
            }
        }
        if (!list2.isNotEmpty()) {
            // Without utterances, fall back to the first alternative of the first channel as one segment.
            val element3 = jsonObject?.get("channels")?.jsonArray?.firstOrNull()?.jsonObject?.get("alternatives")?.jsonArray?.firstOrNull()?.jsonObject?.get("transcript")
            val string2 = element3?.jsonPrimitive?.contentOrNull?.trim()?.toString() ?: ""
            if (string2.isEmpty()) return SttResult(emptyList(), false)

            // The single segment spans from 0 to durationMs, or to 0 when the duration is unknown.
            // It is never flagged as diarized.
            return SttResult(listOf(RawSegment(0L, durationMs ?: 0L, string2)), false)
        }
        val arrayList = ArrayList<RawSegment>()
        for (utterance in list2) {
            val transcriptElement = utterance.get("transcript")
            val contentOrNull2: String?
            contentOrNull2 = transcriptElement?.jsonPrimitive?.contentOrNull
            // A missing or whitespace-only transcript becomes "", and that utterance is dropped.
            val text = contentOrNull2?.trim() ?: ""
            val segment = if (text.isEmpty()) {
                null
            } else {
                // Start and end are parsed from the primitive's text as doubles, so "1.5" and 1.5
                // both work, while unparsable text passes null to secondsToMs. A numeric speaker
                // such as 0 becomes the label "0".
                RawSegment(
                    utterance.get("start")?.jsonPrimitive?.content?.toDoubleOrNull().secondsToMs(),
                    utterance.get("end")?.jsonPrimitive?.content?.toDoubleOrNull().secondsToMs(),
                    text,
                    utterance.get("speaker")?.jsonPrimitive?.contentOrNull,
                    utterance.get("confidence")?.jsonPrimitive?.floatOrNull
                )
            }
            if (segment != null) {
                arrayList.add(segment)
            }
        }
        // The result counts as diarized if any kept segment carries a speaker label.
        val iterator = arrayList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.speakerLabel != null) {
                return SttResult(arrayList, true)
            }
        }
        return SttResult(arrayList, false)
    }
}
