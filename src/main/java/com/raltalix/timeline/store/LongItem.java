/*
 * Reads the item's node value as a long, 0 for a placeholder.
 */
package com.raltalix.timeline.store;

public class LongItem extends Item {
    public long asLong() {
        return node.asLong();
    }
}
