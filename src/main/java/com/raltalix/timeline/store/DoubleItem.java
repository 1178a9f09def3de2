/*
 * Reads the item's node value as a double, 0 for a placeholder.
 */
package com.raltalix.timeline.store;

public class DoubleItem extends Item {
    public double asDouble() {
        return node.asDouble();
    }
}
