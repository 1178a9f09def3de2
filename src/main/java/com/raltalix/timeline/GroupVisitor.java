package com.raltalix.timeline;

/**
 * Input dialog callback
 */
public interface GroupVisitor<T> {
    void visit(T value);
}
