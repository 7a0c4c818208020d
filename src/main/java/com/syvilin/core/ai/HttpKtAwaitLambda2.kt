/*
 * Cancels a RealCall whenever it is given a Throwable and always returns Unit. Any exception from
 * cancel itself is swallowed, and both classId branches do the same.
 */
package com.syvilin.core.ai

import okhttp3.internal.connection.RealCall

class HttpKtAwaitLambda2(
    private val call: RealCall,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        when (classId) {
            0 -> {
                (obj as Throwable)
                runCatching { call.cancel() }
                return Unit
            }
            else -> {
                (obj as Throwable)
                runCatching { call.cancel() }
                return Unit
            }
        }
    }
}
