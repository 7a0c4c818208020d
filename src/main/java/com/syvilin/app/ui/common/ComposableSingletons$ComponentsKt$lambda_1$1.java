/*
 * Draws the filled drop-down arrow icon as a reusable composable body that takes no parameters of
 * its own.
 */
package com.syvilin.app.ui.common;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.ArrowDropDownKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$ComponentsKt$lambda_1$1 implements Function2 {
    public static final ComposableSingletons$ComponentsKt$lambda_1$1 INSTANCE = new ComposableSingletons$ComponentsKt$lambda_1$1();

    @Override
    public final Object invoke(Object o, Object o1) {
        ComposerImpl composer = (ComposerImpl) o;
        // When the low two bits of the flags argument equal 2 and the composer is skipping, the
        // earlier output is kept and nothing is drawn again.
        if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            IconKt.Icon_ww6aTOc(ArrowDropDownKt.getArrowDropDown(Icons.Filled.INSTANCE), null, null, 0L, composer, 48, 12);
        }
        return Unit.INSTANCE;
    }
}
