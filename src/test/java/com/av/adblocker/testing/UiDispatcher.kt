package com.av.adblocker.testing

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Compose does its main-thread work through one AndroidUiDispatcher, made once per test JVM. When a
 * test ends while that dispatcher has a run posted on the main looper (state written, looper not
 * idled), Robolectric's looper reset drops the message, the dispatcher still counts it as posted,
 * and no Compose screen of a later test recomposes. Clearing its flags lets its next dispatch post
 * the queue again (a post from here would be dropped too: the looper is reset after this runs).
 */
object UiDispatcher {
	fun reset() {
		val main = AndroidUiDispatcher::class.java.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
		if (!main.isInitialized()) return
		val dispatcher = (main.value as CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
		for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
			AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
		}
	}
}
