/*
 * Reads the item's node value as an int, 0 for a placeholder.
 */
package com.raltalix.timeline.store;

public class IntItem extends Item {
    public int getId() {
        return node.asInt();
    }
}
