/*
 * Shares a value through a Ref.ObjectRef. classId 0 stores the RealCall it receives into the ref.
 * Any other classId ignores its State argument and returns the State held in the ref.
 */
package com.syvilin.core.ai

import com.syvilin.core.calendar.AutoRecord.State
import kotlin.jvm.internal.Ref
import okhttp3.internal.connection.RealCall

class HttpKtExternalSyntheticLambda0(
    private val ref: Ref.ObjectRef<Any?>,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        when (classId) {
            0 -> {
                val call = obj as RealCall
                ref.element = call
                return Unit
            }
            1 -> {
                (obj as State)
                return ref.element as State
            }
            else -> {
                (obj as State)
                return ref.element as State
            }
        }
    }
}
