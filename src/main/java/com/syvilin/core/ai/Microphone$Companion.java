/*
 * Hands out Microphone's serializer, built on first request and then reused through a Lazy.
 */
package com.syvilin.core.ai;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

public final class Microphone$Companion {
    public final KSerializer<Microphone> serializer() {
        return (KSerializer) ((Lazy) Microphone.$cachedSerializer$delegate).getValue();
    }
}
