package nl.brileto.designtest.callbacks;

/**
 * Callback that hands one value to its listener.
 * A Java interface so that Kotlin implementations may take the value as nullable or non-null.
 */
public interface AlmanCallback<T> {
    void onAction(T value);
}
