/*
 * Holds ten composable lambda wrappers as fields of a Kotlin object, so each one is built once, on
 * first access to the object, and the same instance is returned on every later read. Each field
 * pairs a distinct integer key and a false flag with one shared instance from
 * ComposableSingletonsDataSectionsKtLambda1 or ComposableSingletonsDataSectionsKtLambda7. Callers
 * only read the fields and have no call order to keep.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsDataSectionsKt {
    public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(-553146837, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE
    )
    /**
     * Field numbers do not follow instance numbers: lambda_2 takes INSTANCE_4 and lambda_10 takes
     * INSTANCE_1, so match by holder class and instance, not by position.
     */
    public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(-1901280407, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_4
    )
    public val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(1933828766, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_5
    )
    public val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(512279678, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_6
    )
    public val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(-955387136, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_7
    )
    public val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(-1221652919, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_8
    )
    public val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(-1894053689, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE
    )
    public val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(1522195827, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_2
    )
    public val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(1440794705, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_3
    )
    public val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(1130619000, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_1
    )
}
