/*
 * Holds the drop-down arrow icon body, wrapped once so it can be shared as a composable lambda.
 */
package com.syvilin.app.ui.common;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$ComponentsKt {
    /** Dropdown arrow icon. */
    public static final ComposableLambdaImpl lambda_1 = new ComposableLambdaImpl(-695291089, ComposableSingletons$ComponentsKt$lambda_1$1.INSTANCE, false);
}
