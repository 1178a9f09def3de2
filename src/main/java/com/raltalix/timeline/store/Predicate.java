/*
 * Test that EntitySet.filter applies to each item to decide whether it is kept.
 */
package com.raltalix.timeline.store;

public interface Predicate<T> {
    boolean test(T item);
}
