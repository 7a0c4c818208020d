/*
 * Builds eight shared, untracked composable lambdas for reuse. They wrap INSTANCE$15 through
 * INSTANCE$22 of the MeetingTabsKt lambda_4$1 holder, which the MeetingTabsKt singletons object
 * never references, since it draws only that holder's INSTANCE and $1 to $14. The fields are all
 * created on first access and read as static fields through JvmField.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared, untracked composable lambda instances. */
object `ComposableSingletons$ProjectChipKt` {
    @JvmField
    val lambda_1 = composableLambdaInstance(
        -61379544,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$15`
    )
    @JvmField
    val lambda_2 = composableLambdaInstance(
        -735446329,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$16`
    )
    @JvmField
    val lambda_3 = composableLambdaInstance(
        -1331493513,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$17`
    )
    @JvmField
    val lambda_4 = composableLambdaInstance(
        -290073052,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$18`
    )
    @JvmField
    val lambda_5 = composableLambdaInstance(
        -412093909,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$19`
    )
    @JvmField
    val lambda_6 = composableLambdaInstance(
        1403393580,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$20`
    )
    @JvmField
    val lambda_7 = composableLambdaInstance(
        -1296874791,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$21`
    )
    /**
     * lambda_8 is the last of the eight. Its body, INSTANCE$22, is the highest suffix taken from
     * that holder in either object.
     */
    @JvmField
    val lambda_8 = composableLambdaInstance(
        -1122927972,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$22`
    )
}
