/*
 * Wraps an immutable state value as an original and a working copy, which starts equal to the
 * original. Changes and reads go through functions that act on the working copy, while the
 * original stays fixed for comparison.
 */
package de.galnono;

import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StateManager<T> {

    private T newState;
    private final T oldState;

    public StateManager(T oldState) {
        this.oldState = oldState;
        this.newState = oldState;
    }


    /**
     * Each modifier receives the result of the previous one, and the method returns this so calls
     * can be chained.
     */
    public StateManager<T> with(Function<T, T> modifier) {
        newState = modifier.apply(newState);
        return this;
    }

    public <R> R current(Function<T, R> getter) {
        return getter.apply(newState);
    }

    /**
     * The getter's value is negated and passed to the toggler, which returns the function that
     * rebuilds the state. For example, if getter yields true, toggler receives false. A null
     * Boolean from getter throws NullPointerException on unboxing.
     */
    public void toggleBoolean(Function<T, Boolean> getter, Function<Boolean, Function<T, T>> toggler) {
        boolean value = !getter.apply(newState);
        newState = toggler.apply(value).apply(newState);
    }

}
