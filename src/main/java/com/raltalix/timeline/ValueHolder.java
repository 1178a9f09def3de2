/*
 * Mutable box around a single value, read and replaced through package-private accessors.
 */
package com.raltalix.timeline;

public class ValueHolder<T> {
    private T value;

    ValueHolder(T value) {
        this.value = value;
    }

    T getValue() {
        return value;
    }

    void setValue(T value) {
        this.value = value;
    }
}
