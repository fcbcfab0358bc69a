/*
 * Carries either a value or a throwable. success runs its callback only on Success and turns a
 * callback that throws into a Fail, which lets it chain; fail returns nothing, so it ends a chain.
 */
package nl.brileto.designtest.utilities

/**
 * Class to wrap onSuccess and onFail functions to a certain operation type
 * */
abstract class Try<T> {

    fun getOrNull(): T? {
        return if (this is Success) this.value else null
    }

    fun success(run: ((value: T) -> Unit)): Try<T>{
        return try {
            if (this is Success)
                run(this.value)

            this
        }
        catch (e: Exception) {
            Fail(e)
        }
    }

    fun fail(run: ((error: Throwable) -> Unit)) {
        if (this is Fail) {
            run(this.error)
        }
    }

    class Success<F>(val value: F) : Try<F>()
    class Fail<T>(val error: Throwable) : Try<T>()
}
