/*
 * Exposes two composable lambdas, each wrapping a different DataSectionsLambda1 instance in
 * ComposableLambdaImpl.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsAutoRecordSectionKt {
    val lambda_1 = ComposableLambdaImpl(1059878208, DataSectionsLambda1.instance2, false)

    val lambda_2 = ComposableLambdaImpl(869721490, DataSectionsLambda1.instance3, false)
}
