/*
 * Holds ready-made Compose content for the setup screens: a title, a close icon with an
 * accessibility label, and the button labels for moving through setup, retrying, saving, getting a
 * key, granting permission and recording. Each piece is stored once in a @JvmField
 * ComposableLambda, so callers reuse one instance instead of building a new lambda on every
 * composition. The pieces that take a RowScope receiver fit row-based content slots, such as the
 * content of a Material3 button.
 */
package com.syvilin.app.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * None of the lambdas captures a value, so one instance per field can serve every call site. Each
 * passes false as the tracked flag; the bodies read no state, so nothing has to invalidate them.
 */
internal object ComposableSingletonsSetupScreen {
    /**
     * lambda-1
     */
    @JvmField
    val lambda_1: ComposableLambda = composableLambdaInstance(
        -777893772,
        false) @Composable {
        Text("Set up SyviLin")
                               }
    /**
     * lambda-2
     */
    @JvmField
    val lambda_2: ComposableLambda = composableLambdaInstance(
        -1541626618,
        false) @Composable {
        // The second argument to Icon is the content description that accessibility services read
        // aloud for an icon-only close control.
        Icon(Icons.Filled.Close, "Close setup")
                               }
    /**
     * lambda-3
     */
    @JvmField
    val lambda_3: ComposableLambda = composableLambdaInstance(
        -754610261,
        false) @Composable { _: RowScope ->
        Text("Back")
                               }
    /**
     * lambda-4
     */
    @JvmField
    val lambda_4: ComposableLambda = composableLambdaInstance(
        -1516683371,
        false) @Composable { _: RowScope ->
        Text("Next")
                               }
    /**
     * lambda-5
     */
    @JvmField
    val lambda_5: ComposableLambda = composableLambdaInstance(
        1181843038,
        false) @Composable { _: RowScope ->
        Text("Done")
                               }
    /**
     * lambda-6
     */
    @JvmField
    val lambda_6: ComposableLambda = composableLambdaInstance(
        -311314617,
        false) @Composable { _: RowScope ->
        Text("Try again")
                               }
    /**
     * lambda-7
     */
    @JvmField
    val lambda_7: ComposableLambda = composableLambdaInstance(
        -732869099,
        false) @Composable { _: RowScope ->
        Text("Save and test")
                               }
    /**
     * lambda-8
     */
    @JvmField
    val lambda_8: ComposableLambda = composableLambdaInstance(
        -1198353520,
        false) @Composable { _: RowScope ->
        Text("Get a key")
                               }
    /**
     * lambda-9
     */
    @JvmField
    val lambda_9: ComposableLambda = composableLambdaInstance(
        587846014,
        false) @Composable { _: RowScope ->
        Text("Allow")
                               }
    /**
     * lambda-10
     */
    @JvmField
    val lambda_10: ComposableLambda = composableLambdaInstance(
        -483397691,
        false) @Composable { _: RowScope ->
        Text("Record a test")
                               }
}
