package com.quavero.utilizr.eventBus

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** App-wide event bus: publish any event; subscribers pick theirs with publisher.ofType(...). */
object RxBus {
    val publisher: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun publish(event: Any) {
        publisher.onNext(event)
    }
}
