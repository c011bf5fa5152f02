/*
 * Holds one shared composable lambda with an empty body for FilterDetailScreen, stored in a static
 * field and returned by the only getter, so every caller gets the same instance. When invoked, it
 * records source information and then either runs its body or skips to the end of its group. The
 * body does nothing beyond wrapping itself in a trace start and end while tracing is active.
 */
package com.av.adblocker.ui.filters;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$FilterDetailScreenKt {
    public static final ComposableSingletons$FilterDetailScreenKt INSTANCE = new ComposableSingletons$FilterDetailScreenKt();
    // Empty composable lambda; only emits tracing information
    private static Function2<Composer, Integer, Unit> lambda$1614811416 = (Function2) ComposableLambdaKt.composableLambdaInstance(1614811416,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C:FilterDetailScreen.kt#x6hvdw");
        // If changed is 0, the first argument is true because 0 & 3 is not 2, and the second
        // argument is 0. If changed is 2, the first argument is false and the second is still 0.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1614811416, changed, -1,
                        "com.av.adblocker.ui.filters.ComposableSingletons$FilterDetailScreenKt.lambda$1614811416.<anonymous> (FilterDetailScreen.kt:227)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    public final Function2<Composer, Integer, Unit> getLambda$1614811416$app_totalcontentblockGalaxystoreRelease() {
        return lambda$1614811416;
    }
}
