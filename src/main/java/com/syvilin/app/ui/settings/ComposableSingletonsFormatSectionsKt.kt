/*
 * Holds thirteen composable lambda wrappers, each created once when the object is first touched
 * and reused on every read afterwards. Each one pairs a distinct integer key and a false flag with
 * a shared instance from ComposableSingletonsDataSectionsKtLambda1 or
 * ComposableSingletonsDataSectionsKtLambda7, the two holder classes the data-section object also
 * draws on. Across the four section objects, no holder instance is wrapped twice.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsFormatSectionsKt {
    public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(1895404412, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_9
    )
    public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(-2001518148, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_11
    )
    public val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(-1514444422, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_12
    )
    /**
     * lambda_4 is the first field here to take a Lambda7 instance; the two holder classes
     * alternate with no pattern, so check the class name as well as the instance number.
     */
    public val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(1795744820, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_7
    )
    public val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(1067524407, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_13
    )
    public val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(1478134773, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_14
    )
    public val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(351137567, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_8
    )
    public val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(-1599458360, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_9
    )
    public val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(1694453065, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_10
    )
    public val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(1807471399, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_4
    )
    public val lambda_11: ComposableLambdaImpl = ComposableLambdaImpl(806415528, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_5
    )
    public val lambda_12: ComposableLambdaImpl = ComposableLambdaImpl(-1629175637, false,
        ComposableSingletonsDataSectionsKtLambda7.INSTANCE_6
    )
    /**
     * lambda_13 takes Lambda1.INSTANCE_10, out of sequence with the other Lambda1 entries (9 and
     * 11 to 14), so keep each key and its instance together when reordering.
     */
    public val lambda_13: ComposableLambdaImpl = ComposableLambdaImpl(-563476772, false,
        ComposableSingletonsDataSectionsKtLambda1.INSTANCE_10
    )
}
