/*
 * Singleton companion reached through Clock.Companion, which holds one shared System value.
 */
package com.syvilin.core.util;

import androidx.compose.ui.platform.ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0;

public final class Clock$Companion {
    public static final Clock$Companion $$INSTANCE = new Clock$Companion();

    /**
     * Created once when the class initializes, so every reader sees the same instance.
     */
    public static final ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0 System = new ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0(8);
}
