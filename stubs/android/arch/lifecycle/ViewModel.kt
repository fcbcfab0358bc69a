// Stands in for android.arch.lifecycle:viewmodel 1.1.1 (Architecture Components, not served), which the served support library
// 28.0.0 (support-fragment, loader) keeps its retained state in: the members it calls.
package android.arch.lifecycle

abstract class ViewModel {
    protected open fun onCleared() {}

    internal fun clear() = onCleared()
}

interface ViewModelStoreOwner {
    fun getViewModelStore(): ViewModelStore
}

class ViewModelStore {
    private val models = HashMap<String, ViewModel>()

    internal fun put(key: String, model: ViewModel) {
        models.put(key, model)?.clear()
    }

    internal operator fun get(key: String) = models[key]

    fun clear() {
        models.values.forEach { it.clear() }
        models.clear()
    }
}

class ViewModelProvider(private val store: ViewModelStore, private val factory: Factory) {
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T
    }

    operator fun <T : ViewModel> get(modelClass: Class<T>): T {
        val key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.canonicalName
        val model = store[key]
        if (modelClass.isInstance(model)) return modelClass.cast(model)!!
        return factory.create(modelClass).also { store.put(key, it) }
    }
}
