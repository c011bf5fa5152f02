/*
 * Holds one shared composable lambda that calls FilterGroupsScreenKt.FilterGroupScreen with false,
 * an empty group list and three callbacks. The lambda is kept in a static field and handed out
 * through a single getter. Each callback comes from the composer's remembered slots. On the first
 * pass the slot reads as Composer.Companion.getEmpty(), so a new lambda is created and stored; on
 * later passes the stored lambda is read back, and the screen receives the same callback objects
 * each time. The three remember blocks must stay in this order, because rememberedValue reads the
 * slots in call order.
 */
package com.av.adblocker.ui.filters;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ComposableSingletons$FilterGroupsScreenKt {
    public static final ComposableSingletons$FilterGroupsScreenKt INSTANCE = new ComposableSingletons$FilterGroupsScreenKt();
    // Renders FilterGroupScreen with no groups and remembered no-op callbacks
    private static Function2<Composer, Integer, Unit> _lambda$_688230549 = (Function2) ComposableLambdaKt.composableLambdaInstance(-688230549,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer,
                "C360@16681L2,361@16711L2,359@16649L2,356@16518L205:FilterGroupsScreen.kt#x6hvdw");
        // When shouldExecute returns false, none of the remember blocks run, and skipToGroupEnd
        // leaves the stored callbacks in place for the next pass.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-688230549, changed, -1,
                        "com.av.adblocker.ui.filters.ComposableSingletons$FilterGroupsScreenKt.lambda$-688230549.<anonymous> (FilterGroupsScreen.kt:356)");
            }
            List groups = CollectionsKt.emptyList();
            ComposerKt.sourceInformationMarkerStart(composer, 35411533, "CC(remember):FilterGroupsScreen.kt#9igjgp");
            Object rememberedFirst = composer.rememberedValue();
            // The empty marker means the slot has never been filled. Only in that case is a new
            // no-op created and stored, so later passes reuse it.
            if (rememberedFirst == Composer.Companion.getEmpty()) {
                rememberedFirst = (Function0<Unit>) () -> Unit.INSTANCE;
                composer.updateRememberedValue(rememberedFirst);
            }
            Function0 firstAction = (Function0) rememberedFirst;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerStart(composer, 35412493, "CC(remember):FilterGroupsScreen.kt#9igjgp");
            Object rememberedSecond = composer.rememberedValue();
            if (rememberedSecond == Composer.Companion.getEmpty()) {
                rememberedSecond = (Function0<Unit>) () -> Unit.INSTANCE;
                composer.updateRememberedValue(rememberedSecond);
            }
            Function0 secondAction = (Function0) rememberedSecond;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerStart(composer, 35410509, "CC(remember):FilterGroupsScreen.kt#9igjgp");
            Object rememberedGroupSelected = composer.rememberedValue();
            if (rememberedGroupSelected == Composer.Companion.getEmpty()) {
                // A null group throws from checkNotNullParameter before the lambda returns; any
                // other group is accepted and ignored.
                rememberedGroupSelected = (Function1<FilterListProvider.FilterGroup, Unit>) group -> {
                    Intrinsics.checkNotNullParameter(group, "it");
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedGroupSelected);
            }
            Function1 groupSelected = (Function1) rememberedGroupSelected;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // The two Function0 callbacks are passed in the order they were remembered, followed
            // by the group callback. The composer and 28086 go in as the final two arguments.
            FilterGroupsScreenKt.FilterGroupScreen(false, groups, firstAction, secondAction, groupSelected, composer, 28086);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    public final Function2<Composer, Integer, Unit> getLambda$_688230549$app_totalcontentblockGalaxystoreRelease() {
        return _lambda$_688230549;
    }
}
