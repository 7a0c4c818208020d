package com.syvilin.core.model;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

/**
 * Returns the serializer for MeetingStatus from its Lazy delegate, which builds the value on first
 * access.
 */
public final class MeetingStatus$Companion {
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) MeetingStatus.$cachedSerializer$delegate).getValue();
    }
}
