/*
 * Keeps one composable lambda for FilterListScreen in a static field, returned by its only getter,
 * so every caller shares one instance. When invoked, it records source information. If
 * shouldExecute allows it, the body runs, and that body does nothing except start and end a trace
 * event while tracing is on. Otherwise the lambda skips to the end of its group.
 */
package com.av.adblocker.ui.filters;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$FilterListScreenKt {
    public static final ComposableSingletons$FilterListScreenKt INSTANCE = new ComposableSingletons$FilterListScreenKt();
    // Empty composable lambda; only emits tracing information
    private static Function2<Composer, Integer, Unit> _lambda$_917048770 = (Function2) ComposableLambdaKt.composableLambdaInstance(-917048770,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C:FilterListScreen.kt#x6hvdw");
        // If changed is 1, the first argument is true because 1 & 3 is not 2, and the second
        // argument is 1. If changed is 2, the first argument is false and the second is 0.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-917048770, changed, -1,
                        "com.av.adblocker.ui.filters.ComposableSingletons$FilterListScreenKt.lambda$-917048770.<anonymous> (FilterListScreen.kt:264)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    public final Function2<Composer, Integer, Unit> getLambda$_917048770$app_totalcontentblockGalaxystoreRelease() {
        return _lambda$_917048770;
    }
}
