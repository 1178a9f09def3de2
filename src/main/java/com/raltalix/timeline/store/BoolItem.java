/*
 * Reads the item's node value as a boolean, true only for the exact text "yes".
 */
package com.raltalix.timeline.store;

public class BoolItem extends Item {
    public boolean asBoolean() {
        return node.asString().equals("yes");
    }
}
