/*
 * Delivers only the last value pushed through onNext after a quiet period of time in unit, on the
 * Android main thread. Values sent before subscribe is called are dropped.
 */
package nl.brileto.designtest.utilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class DebounceHolder<T>(val time: Int, val unit: TimeUnit) {

    private val tabswitchObservable = PublishSubject.create<T>()

    var dispose: List<Disposable> = emptyList()

    fun subscribe(subscribed: (T) -> Unit) {
        // Disposing earlier subscriptions keeps a single active listener per holder.
        dispose.forEach { it.dispose() }
        dispose = emptyList()

        dispose += tabswitchObservable
                .subscribeOn(Schedulers.newThread())
                .debounce(time.toLong(), unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { subscribed(it) }
    }

    fun onNext(data: T) {
        tabswitchObservable.onNext(data)
    }

}
