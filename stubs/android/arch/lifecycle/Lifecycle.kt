// Stands in for android.arch.lifecycle:runtime 1.1.1 (Architecture Components, not served), which the served support library
// 28.0.0 (support-compat, support-fragment) builds on: the lifecycle of its activities and fragments, the members they call.
package android.arch.lifecycle

import android.app.Activity
import android.app.Fragment

interface LifecycleObserver

interface GenericLifecycleObserver : LifecycleObserver {
    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event)
}

interface LifecycleOwner {
    fun getLifecycle(): Lifecycle
}

abstract class Lifecycle {
    abstract fun addObserver(observer: LifecycleObserver)
    abstract fun removeObserver(observer: LifecycleObserver)
    abstract fun getCurrentState(): State

    enum class Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }

    enum class State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        fun isAtLeast(state: State) = compareTo(state) >= 0
    }
}

/** Holds the owner's state, set by its events, and tells the (generic) observers of each event. */
open class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private var state = State.INITIALIZED
    private val observers = mutableListOf<GenericLifecycleObserver>()

    override fun addObserver(observer: LifecycleObserver) {
        if (observer is GenericLifecycleObserver) observers += observer
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer as? GenericLifecycleObserver ?: return)
    }

    override fun getCurrentState() = state

    open fun markState(state: State) {
        this.state = state
    }

    open fun handleLifecycleEvent(event: Event) {
        state = when (event) {
            Event.ON_CREATE, Event.ON_STOP -> State.CREATED
            Event.ON_START, Event.ON_PAUSE -> State.STARTED
            Event.ON_RESUME -> State.RESUMED
            Event.ON_DESTROY -> State.DESTROYED
            Event.ON_ANY -> state
        }
        observers.toList().forEach { it.onStateChanged(owner, event) }
    }
}

/** A headless framework fragment that hands its activity's lifecycle events to the activity's LifecycleRegistry. */
class ReportFragment : Fragment() {
    private fun dispatch(event: Lifecycle.Event) {
        ((activity as? LifecycleOwner)?.getLifecycle() as? LifecycleRegistry)?.handleLifecycleEvent(event)
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) { super.onActivityCreated(savedInstanceState); dispatch(Lifecycle.Event.ON_CREATE) }
    override fun onStart() { super.onStart(); dispatch(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); dispatch(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { super.onPause(); dispatch(Lifecycle.Event.ON_PAUSE) }
    override fun onStop() { super.onStop(); dispatch(Lifecycle.Event.ON_STOP) }
    override fun onDestroy() { super.onDestroy(); dispatch(Lifecycle.Event.ON_DESTROY) }

    companion object {
        private const val TAG = "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag"

        @JvmStatic fun injectIfNeededIn(activity: Activity) {
            val manager = activity.fragmentManager
            if (manager.findFragmentByTag(TAG) == null) {
                manager.beginTransaction().add(ReportFragment(), TAG).commit()
                manager.executePendingTransactions()
            }
        }
    }
}
