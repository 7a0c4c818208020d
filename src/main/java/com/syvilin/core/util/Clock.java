package com.syvilin.core.util;

/** A provider of the current instant. */
public interface Clock {
    /**
     * Shared default instances are reached through this companion, e.g. Companion.System.
     */
    Clock$Companion Companion = Clock$Companion.$$INSTANCE;
}
