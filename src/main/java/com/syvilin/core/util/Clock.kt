package com.syvilin.core.util

/** A provider of the current instant, in epoch milliseconds. */
fun interface Clock {
    fun now(): Long

    companion object {
        /** The wall clock, shared by every caller. */
        @JvmField
        val System: Clock = Clock { java.lang.System.currentTimeMillis() }
    }
}
