/*
 * Holds ten composable lambda wrappers, each constructed once on first access to the object and
 * reused afterwards. Fields lambda_1 to lambda_7 wrap ComposableSingletonsDataSectionsKtLambda7's
 * INSTANCE_11 to INSTANCE_17 in order, and lambda_8 to lambda_10 wrap Lambda1 instances. Every
 * wrapper gets its own integer key and a false flag.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsPrivacySectionsKt {
    public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(180536595, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_11
    )
    public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(942417906, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_12
    )
    public val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(-1734028838, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_13
    )
    public val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(409455323, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_14
    )
    public val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(1610911021, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_15
    )
    public val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(-576783421, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_16
    )
    public val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(2022160516, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_17
    )
    public val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(663593697, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_21
    )
    public val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(-1416444735, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_22
    )
    /**
     * lambda_10 takes INSTANCE_20 while lambda_8 and lambda_9 take INSTANCE_21 and INSTANCE_22, so
     * the last three fields run out of instance order.
     */
    public val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(-636344037, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_20
    )
}
