package nl.brileto.designtest.callbacks;

/**
 * Callback that hands one value to its listener and gets a result back.
 * A Java interface so that Kotlin implementations may take the value as nullable or non-null.
 */
public interface AlmanCallbackWithReturn<T, R> {
    R onAction(T value);
}
