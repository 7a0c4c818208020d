package com.syvilin.app.speech

/** Every model the app can download. (ModelCatalog.java is its decompiled form.) */
object ModelCatalog {
    // The order written here is the order of asrModels and of the start of all.
    val asrModels: List<LocalModel> = listOf(
        LocalModel("parakeet-v3", "Parakeet TDT 0.6B v3",
            "Most accurate for English and 24 other European languages, with punctuation. Recommended for meetings on recent phones.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-nemo-parakeet-tdt-0.6b-v3-int8.tar.bz2",
            465, "25 European languages", AsrFamily.PARAKEET),
        LocalModel("parakeet-v2", "Parakeet TDT 0.6B v2 (English)",
            "Excellent English accuracy with punctuation and capitalisation.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-nemo-parakeet-tdt-0.6b-v2-int8.tar.bz2",
            460, "English", AsrFamily.PARAKEET),
        LocalModel("whisper-base", "Whisper Base",
            "Good all-rounder for 99 languages. Balanced speed and accuracy.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-base.tar.bz2",
            198, "99 languages", AsrFamily.WHISPER),
        LocalModel("whisper-tiny", "Whisper Tiny",
            "Smallest and fastest, for older phones. Less accurate.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-tiny.tar.bz2",
            111, "99 languages", AsrFamily.WHISPER),
        LocalModel("whisper-small", "Whisper Small",
            "Most accurate Whisper that is practical on a phone. Large and slow on older devices.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-small.tar.bz2",
            610, "99 languages", AsrFamily.WHISPER),
        LocalModel("sense-voice", "SenseVoice",
            "Fast and accurate for Chinese, Cantonese, English, Japanese and Korean.",
            ModelRole.ASR, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2024-07-17.tar.bz2",
            155, "zh, yue, en, ja, ko", AsrFamily.SENSE_VOICE),
    )

    val vad = LocalModel("silero-vad", "Silero VAD", "Finds where people are speaking.",
        ModelRole.VAD, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/silero_vad.onnx", 1)

    val segmentation = LocalModel("pyannote-segmentation-3", "Pyannote segmentation 3.0",
        "Detects speaker changes.",
        ModelRole.SEGMENTATION, "https://github.com/k2-fsa/sherpa-onnx/releases/download/speaker-segmentation-models/sherpa-onnx-pyannote-segmentation-3-0.tar.bz2", 7)

    val embedding = LocalModel("titanet-small-speaker", "NeMo TitaNet small",
        "Recognises the same voice across the meeting.",
        ModelRole.EMBEDDING, "https://github.com/k2-fsa/sherpa-onnx/releases/download/speaker-recongition-models/nemo_en_titanet_small.onnx", 40)

    /** Ids of models no longer offered, whose folders are removed; never in [all]. */
    val retired: List<String> = listOf("eres2net-speaker")

    val diarization: List<LocalModel> = listOf(segmentation, embedding)

    // The only entry with extra files: tokenizer.json and config.json beside the main safetensors file.
    val searchModel = LocalModel("potion-base-8m", "Smart search (potion-base-8M)",
        "Finds passages by meaning, not just matching words, when you ask across all meetings. English.",
        ModelRole.SEARCH, "https://huggingface.co/minishlab/potion-base-8M/resolve/main/model.safetensors",
        30, extraUrls = listOf(
            "https://huggingface.co/minishlab/potion-base-8M/resolve/main/tokenizer.json",
            "https://huggingface.co/minishlab/potion-base-8M/resolve/main/config.json",
        ))

    /** Six ASR models, then VAD, segmentation, embedding and search: ten entries. */
    val all: List<LocalModel> = asrModels + vad + diarization + searchModel
}
