/*
 * Hands out TtsEngine's serializer, built on first request and then reused through a Lazy.
 */
package com.syvilin.core.ai;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

public final class TtsEngine$Companion {
    public final KSerializer<TtsEngine> serializer() {
        return (KSerializer) ((Lazy) TtsEngine.$cachedSerializer$delegate).getValue();
    }
}
