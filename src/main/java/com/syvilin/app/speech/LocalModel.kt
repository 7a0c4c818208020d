package com.syvilin.app.speech

/**
 * One downloadable on-device model. [downloadMb] is the catalog size, used for progress when the
 * server sends no length; [extraUrls] are companion files saved beside the main download.
 */
data class LocalModel(
    val id: String,
    val name: String,
    val description: String,
    val role: ModelRole,
    val url: String,
    val downloadMb: Int,
    /** The languages it understands, for ASR models. */
    val languages: String? = null,
    val family: AsrFamily? = null,
    val extraUrls: List<String> = emptyList(),
    /** Whisper models that only know English are always told "en". */
    val englishOnly: Boolean = false,
)

/** What a model is used for. */
enum class ModelRole { ASR, VAD, SEGMENTATION, EMBEDDING, SEARCH }

/** The speech recognition model families sherpa-onnx runs, each configured differently. */
enum class AsrFamily { WHISPER, PARAKEET, SENSE_VOICE }

/** Where a model stands on this device. */
sealed interface ModelState {
    data object NotDownloaded : ModelState

    /** [progress] runs from 0 to 1. */
    data class Downloading(val progress: Float) : ModelState

    /** [bytes] is the size on disk. */
    data class Ready(val bytes: Long) : ModelState

    data class Failed(val message: String) : ModelState
}
