package com.av.adblocker.testing

import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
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
 * log out again on every LogoutMessage) and MainActivities (which answer permission requests).
 */
object NewProcess {
	fun reset() {
		if (!ApiRequests.initialized) return
		listOf(MySettings, ApiCredentials, UserDetails, UserAccount, VpnLocationList).forEach { it.clear() }
		ApiRequests.instance.token = ""
		ApiRequests.instance.email = ""
		@Suppress("UNCHECKED_CAST")
		val subscribers = field(field(RxBus.publisher, "actual")!!, "subscribers") as AtomicReference<Array<Any>>
		subscribers.get().filter { consumer(it)?.javaClass?.name?.let { n -> n.startsWith(App::class.java.name + "$") || n.startsWith(MainActivity::class.java.name + "$") } == true }
			.forEach { (it as Disposable).dispose() }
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
