/*
 * Callback run once per item, as EntitySet.forEach runs it for each member.
 */
package com.raltalix.timeline.store;

public interface Action<T> {
    void perform(T item);
}
