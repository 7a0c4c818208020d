/*
 * Names the ObjectStore that holds saved voice profiles and exposes its tags flow as voices.
 */
package com.syvilin.core.speakers

import com.syvilin.core.store.ObjectStore
import kotlinx.coroutines.flow.StateFlow

/** The saved voices' store (voices.json). */
typealias SeriesStore = ObjectStore<List<VoiceProfile>>

val SeriesStore.voices: StateFlow<List<VoiceProfile>> get() = tags
