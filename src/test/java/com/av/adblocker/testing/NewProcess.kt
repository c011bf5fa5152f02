package com.av.adblocker.testing

import android.os.HandlerThread
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.utils.NetworkStateHelper
import com.microsoft.appcenter.utils.context.SessionContext
import com.microsoft.appcenter.utils.context.UserIdContext
import com.quavero.utilizr.eventBus.RxBus
import com.ts.sscore.ApiCredentials
import com.ts.sscore.ApiRequests
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails
import com.ts.sscore.VpnLocationList
import io.reactivex.disposables.Disposable
import io.reactivex.internal.observers.LambdaObserver
import java.util.concurrent.atomic.AtomicReference

/**
 * What one test JVM keeps from the tests before and a new process starts without: the Kotpref
 * stores stay bound to the first test's preferences, ApiRequests keeps its session token and
 * e-mail, and RxBus keeps the subscribers of earlier tests' App objects (which would, for one,
 * log out again on every LogoutMessage) and MainActivities (which answer permission requests),
 * and App Center stays started with the first test's app.
 */
object NewProcess {
	fun reset() {
		resetAppCenter()
		if (!ApiRequests.initialized) return
		listOf(MySettings, ApiCredentials, UserDetails, UserAccount, VpnLocationList).forEach { it.clear() }
		ApiRequests.instance.token = ""
		ApiRequests.instance.email = ""
		@Suppress("UNCHECKED_CAST")
		val subscribers = field(field(RxBus.publisher, "actual")!!, "subscribers") as AtomicReference<Array<Any>>
		subscribers.get().filter { consumer(it)?.javaClass?.name?.let { n -> n.startsWith(App::class.java.name + "$") || n.startsWith(MainActivity::class.java.name + "$") } == true }
			.forEach { (it as Disposable).dispose() }
	}

	/**
	 * App Center stays started with the first test's app, and its channel keeps what Robolectric dropped
	 * with each test's loopers: a batch timer it counts as set, batches whose answers never came (each
	 * holding one of its few sending slots). A new process has none of it: App.onCreate starts App Center
	 * anew once it is let go here, with its looper thread ended.
	 */
	private fun resetAppCenter() {
		(field(AppCenter.getInstance(), "mHandlerThread") as HandlerThread?)?.quitSafely()
		listOf(AppCenter::class.java, Analytics::class.java, Crashes::class.java)
			.forEach { it.getDeclaredMethod("unsetInstance").apply { isAccessible = true }.invoke(null) }
		SessionContext.unsetInstance()
		UserIdContext.unsetInstance()
		NetworkStateHelper.unsetInstance()
	}

	private fun field(o: Any, name: String): Any? = generateSequence<Class<*>>(o.javaClass) { it.superclass }
		.firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } }?.apply { isAccessible = true }?.get(o)

	// The consumer at the end of an observer chain (ofType(...).subscribe { } in App.onCreate).
	private fun consumer(o: Any?): Any? = when (o) {
		null -> null
		is LambdaObserver<*> -> field(o, "onNext")
		else -> consumer(field(o, "downstream"))
	}
}
