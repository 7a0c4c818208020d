/*
 * Keeps twelve composable lambda wrappers for the meeting screen in static fields, each built once
 * with the companion and shared by every reference. Each call passes a key first, a block object
 * second and false last. Every block comes from the two classes named after the agenda card, so
 * this file defines no blocks of its own and depends on those classes keeping these numbered
 * instances.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.ComposableLambdaImpl

// Cached singleton composable lambdas used by the meeting screen.
abstract class `ComposableSingletons$MeetingScreenKt` {
    companion object {
        /**
         * The block here comes from the lambda_4$1 class, as do those of lambda_2, lambda_3,
         * lambda_6 and lambda_8 through lambda_11; the other four fields use lambda_1$1.
         */
        @JvmField
        val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(
            -1763438384,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$1`,
            false
        )

        @JvmField
        val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(
            1071408261,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$4`,
            false
        )

        @JvmField
        val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(
            1204365281,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$5`,
            false
        )

        /**
         * The lambda_1$1 class supplies INSTANCE$3 through INSTANCE$6 here and in lambda_5,
         * lambda_7 and lambda_12, and the agenda card fields use none of these, so no block
         * instance is wrapped by two fields across the two files.
         */
        @JvmField
        val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(
            370092734,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$4`,
            false
        )

        @JvmField
        val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(
            -1704140420,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$5`,
            false
        )

        @JvmField
        val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(
            26865111,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$6`,
            false
        )

        @JvmField
        val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(
            -1443699969,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$6`,
            false
        )

        @JvmField
        val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(
            -1786927592,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$7`,
            false
        )

        @JvmField
        val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(
            -2036826447,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$8`,
            false
        )

        /**
         * Field numbers follow declaration order, not the INSTANCE suffix they wrap: lambda_10
         * takes INSTANCE$2 and lambda_11 takes INSTANCE$3.
         */
        @JvmField
        val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(
            -61677810,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$2`,
            false
        )

        @JvmField
        val lambda_11: ComposableLambdaImpl = ComposableLambdaImpl(
            596705069,
            `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$3`,
            false
        )

        @JvmField
        val lambda_12: ComposableLambdaImpl = ComposableLambdaImpl(
            -555284828,
            `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$3`,
            false
        )
    }
}
