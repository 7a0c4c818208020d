/*
 * Hands out ThemeMode's serializer, built on first request and then reused through a Lazy.
 */
package com.syvilin.core.ai;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

public final class ThemeMode$Companion {
    public final KSerializer<ThemeMode> serializer() {
        return (KSerializer) ((Lazy) ThemeMode.$cachedSerializer$delegate).getValue();
    }
}
