/*
 * Declares the fixed set of downloadable models as static constants, all built once in the class's
 * static initializer. Six speech-recognition models form one list. Voice activity, speaker
 * segmentation and speaker embedding models stand alone, and segmentation plus embedding are also
 * grouped as the diarization pair. A search model is the only entry given extra file locations.
 * Every model then lands, in a fixed order, in one combined list.
 */
package com.syvilin.app.speech;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt__CollectionsKt;

import okio.Okio;

/** Every model the app can download. */
public abstract class ModelCatalog {
    /**
     * Six entries, each carrying ModelRole.ASR, an AsrFamily and null for the extra file list.
     */
    public static final List<LocalModel> asrModels;
    public static final LocalModel vad;
    public static final LocalModel segmentation;
    public static final LocalModel embedding;
    /**
     * Holds plain id strings, not LocalModel objects, so these ids never appear in all or any
     * other list here.
     */
    public static final List<String> retired;
    public static final List<LocalModel> diarization;
    public static final LocalModel searchModel;
    /**
     * Ten entries in this order: the six ASR models, vad, segmentation, embedding, searchModel. It
     * is declared as a mutable ArrayList, unlike the List-typed fields above.
     */
    public static final ArrayList<LocalModel> all;

    static {
        // One role value is reused for all six ASR entries below, so changing it here reclassifies
        // the whole list.
        ModelRole role = ModelRole.ASR;
        asrModels = CollectionsKt__CollectionsKt.listOf(new LocalModel[]{
            new LocalModel("parakeet-v3", "Parakeet TDT 0.6B v3",
                "Most accurate for English and 24 other European languages, with punctuation. Recommended for meetings on recent phones.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-nemo-parakeet-tdt-0.6b-v3-int8.tar.bz2",
                465, "25 European languages", AsrFamily.PARAKEET, null, 768),
            new LocalModel("parakeet-v2", "Parakeet TDT 0.6B v2 (English)",
                "Excellent English accuracy with punctuation and capitalisation.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-nemo-parakeet-tdt-0.6b-v2-int8.tar.bz2",
                460, "English", AsrFamily.PARAKEET, null, 768),
            new LocalModel("whisper-base", "Whisper Base",
                "Good all-rounder for 99 languages. Balanced speed and accuracy.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-base.tar.bz2",
                198, "99 languages", AsrFamily.WHISPER, null, 768),
            new LocalModel("whisper-tiny", "Whisper Tiny",
                "Smallest and fastest, for older phones. Less accurate.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-tiny.tar.bz2",
                111, "99 languages", AsrFamily.WHISPER, null, 768),
            new LocalModel("whisper-small", "Whisper Small",
                "Most accurate Whisper that is practical on a phone. Large and slow on older devices.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-whisper-small.tar.bz2",
                610, "99 languages", AsrFamily.WHISPER, null, 768),
            new LocalModel("sense-voice", "SenseVoice",
                "Fast and accurate for Chinese, Cantonese, English, Japanese and Korean.",
                role, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2024-07-17.tar.bz2",
                155, "zh, yue, en, ja, ko", AsrFamily.SENSE_VOICE, null, 768)
        });
        // Support models pass null for both the language text and the family, unlike the ASR
        // entries.
        vad = new LocalModel("silero-vad", "Silero VAD", "Finds where people are speaking.",
            ModelRole.VAD, "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/silero_vad.onnx",
            1, null, null, null, 960);
        segmentation = new LocalModel("pyannote-segmentation-3", "Pyannote segmentation 3.0",
            "Detects speaker changes.",
            ModelRole.SEGMENTATION, "https://github.com/k2-fsa/sherpa-onnx/releases/download/speaker-segmentation-models/sherpa-onnx-pyannote-segmentation-3-0.tar.bz2",
            7, null, null, null, 960);
        embedding = new LocalModel("titanet-small-speaker", "NeMo TitaNet small",
            "Recognises the same voice across the meeting.",
            ModelRole.EMBEDDING, "https://github.com/k2-fsa/sherpa-onnx/releases/download/speaker-recongition-models/nemo_en_titanet_small.onnx",
            40, null, null, null, 960);
        retired = Okio.listOf("eres2net-speaker");
        // Must run after segmentation and embedding are assigned, because static fields start out
        // null and an earlier call would put two nulls in this list.
        diarization = CollectionsKt__CollectionsKt.listOf(new LocalModel[]{segmentation, embedding});
        // Takes the main file's location plus a two-item list of companion file locations; this is
        // the only model here whose list is not null.
        searchModel = new LocalModel("potion-base-8m", "Smart search (potion-base-8M)",
            "Finds passages by meaning, not just matching words, when you ask across all meetings. English.",
            ModelRole.SEARCH, "https://huggingface.co/minishlab/potion-base-8M/resolve/main/model.safetensors",
            30, null, null,
            CollectionsKt__CollectionsKt.listOf(new String[]{
                "https://huggingface.co/minishlab/potion-base-8M/resolve/main/tokenizer.json",
                "https://huggingface.co/minishlab/potion-base-8M/resolve/main/config.json"}),
            448);
        // Each plus call returns a new list with its argument appended: a lone model adds one
        // entry and diarization adds its two, giving 6 + 1 + 2 + 1 = 10. This line must stay last
        // so every field it reads is already set.
        all = new ArrayList<LocalModel>(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(asrModels, vad), diarization), searchModel));
    }
}
