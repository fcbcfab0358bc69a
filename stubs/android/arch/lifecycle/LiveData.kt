// Stands in for android.arch.lifecycle:livedata-core 1.1.1 (Architecture Components, not served), which the served support
// library 28.0.0 (support-fragment, loader) uses for a fragment's view owner and its loaders' results: the members it calls.
package android.arch.lifecycle

import android.os.Handler
import android.os.Looper

interface Observer<T> {
    fun onChanged(t: T?)
}

/** Holds a value and hands each new one to the observers whose owner is started; an owner's destruction removes its observers. */
abstract class LiveData<T> {
    private val observers = LinkedHashMap<Observer<in T>, Bound>()
    private var data: T? = null
    private var version = 0
    private var activeCount = 0

    private inner class Bound(val owner: LifecycleOwner, val observer: Observer<in T>) : GenericLifecycleObserver {
        var active = false
        var seen = 0

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) removeObserver(observer) else update()
        }

        fun update() {
            val now = owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
            if (now != active) {
                active = now
                activeCount += if (now) 1 else -1
                if (now && activeCount == 1) onActive()
                if (!now && activeCount == 0) onInactive()
            }
            if (active && seen < version) {
                seen = version
                observer.onChanged(data)
            }
        }
    }

    open fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return
        val bound = Bound(owner, observer)
        observers[observer] = bound
        owner.getLifecycle().addObserver(bound)
        bound.update()
    }

    open fun removeObserver(observer: Observer<in T>) {
        val bound = observers.remove(observer) ?: return
        bound.owner.getLifecycle().removeObserver(bound)
        if (bound.active && --activeCount == 0) onInactive()
    }

    open fun getValue(): T? = data

    fun hasActiveObservers() = activeCount > 0

    protected open fun setValue(value: T) {
        data = value
        version++
        observers.values.toList().forEach { it.update() }
    }

    protected open fun postValue(value: T) {
        Handler(Looper.getMainLooper()).post { setValue(value) }
    }

    protected open fun onActive() {}
    protected open fun onInactive() {}
}

open class MutableLiveData<T> : LiveData<T>() {
    public override fun setValue(value: T) = super.setValue(value)
    public override fun postValue(value: T) = super.postValue(value)
}
