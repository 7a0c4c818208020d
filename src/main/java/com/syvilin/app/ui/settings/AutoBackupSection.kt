/*
 * Exposes one composable lambda by wrapping DataSectionsLambda1.instance1 in ComposableLambdaImpl.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.internal.ComposableLambdaImpl

val lambda_1 = ComposableLambdaImpl(-648494784, DataSectionsLambda1.instance1, false)
