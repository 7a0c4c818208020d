/*
 * Holds five composable lambda wrappers, built once on first access to the object and shared
 * afterwards, each pairing a distinct integer key and a false flag with
 * ComposableSingletonsDataSectionsKtLambda1's INSTANCE_15 to INSTANCE_19, taken in order.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsMarkdownFolderSectionKt {
    public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(-599648077, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_15
    )
    public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(-1995342688, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_16
    )
    public val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(1059737280, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_17
    )
    public val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(1429041931, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_18
    )
    public val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(780311254, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_19
    )
}
