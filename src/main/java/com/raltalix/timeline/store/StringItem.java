/*
 * Reads the item's node value as text, empty for a placeholder.
 */
package com.raltalix.timeline.store;

public class StringItem extends Item {
    public String getString() {
        return node.asString();
    }
}
