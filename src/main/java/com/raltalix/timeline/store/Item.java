/*
 * Base of typed items: an item is a view over one store node, and two items are equal exactly when
 * they hold the same node object.
 */
package com.raltalix.timeline.store;

public abstract class Item {
    DataSystem.Node node = null;

    public boolean isNull() {
        // Both an unassigned node and a deleted or placeholder node count as null.
        return node == null || node.isDeleted();
    }

    public void delete() {
        node.delete();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof Item) {
            Item i = (Item) other;
            if (this.node == i.node) result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: items holding the same node have the same hash.
        return node.hashCode();
    }
}
