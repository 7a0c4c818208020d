/*
 * Keeps four composable lambda wrappers in static fields, each built once when the companion
 * initializes and then shared by every reference. Each pairs an integer key with false and a block
 * object: three blocks come from the lambda_1$1 class and one from lambda_4$1.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.ComposableLambdaImpl

// Cached singleton composable lambdas used by the agenda card.
abstract class `ComposableSingletons$AgendaCardKt` {
    companion object {
        @JvmField
        val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(
            600291779,
            false,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.INSTANCE
        )

        /**
         * lambda_2 and lambda_3 take the numbered instances INSTANCE$1 and INSTANCE$2 of the
         * lambda_1$1 class rather than a class of their own.
         */
        @JvmField
        val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(
            -846485637,
            false,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$1`
        )

        @JvmField
        val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(
            -1794537603,
            false,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$2`
        )

        @JvmField
        val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(
            544146290,
            false,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.INSTANCE
        )
    }
}
