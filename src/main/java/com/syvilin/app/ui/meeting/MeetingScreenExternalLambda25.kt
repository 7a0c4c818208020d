/*
 * Returns the captured Float as Any? for every kind; a null value makes the !! throw a
 * NullPointerException.
 */
package com.syvilin.app.ui.meeting

class MeetingScreenExternalLambda25(
    @JvmField val value: Float?,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val f = value!!
                return f
            }
            else -> {
                val f = value!!
                return f
            }
        }
    }
}
