/*
 * Set of typed items, each wrapping one node, built from node snapshots by DataAccess and
 * ItemList. Items compare by node, so wrapping the same node twice gives one member. filter and
 * sorted build new collections, while deleteAll deletes the underlying nodes from the store.
 */
package com.raltalix.timeline.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntitySet<T extends Item> {
    Handle<T> handle;
    Set<T> items;

    EntitySet(Handle<T> handle) {
        this.handle = handle;
        this.items = new HashSet<>();
    }

    /**
     * Wraps each node in a new object from the handle's factory.
     */
    EntitySet(Handle<T> handle, Set<DataSystem.Node> nodes) {
        this(handle);
        for (DataSystem.Node node : nodes) {
            T item = handle.factory.create();
            item.node = node;
            items.add(item);
        }
    }


    /**
     * The result shares the same item objects and leaves this set unchanged.
     */
    public EntitySet<T> filter(Predicate<T> predicate) {
        EntitySet<T> filtered = new EntitySet<>(handle);
        for (T item : items) {
            if (predicate.test(item)) filtered.items.add(item);
        }
        return filtered;
    }

    /**
     * Sorts a new list, so the set itself stays unordered.
     */
    public List<T> sorted(Comparator<T> comparator) {
        ArrayList<T> list = new ArrayList<>(items);
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Deleting each node also deletes its links' connection nodes; other items wrapping the same
     * nodes then report isNull.
     */
    public void deleteAll() {
        for (T item : items) {
            item.delete();
        }
        items.clear();
    }

    public void forEach(Action<T> action) {
        for (T item : items) {
            action.perform(item);
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * A copy, so changing it does not change this set.
     */
    public Set<T> toSet() {
        return new HashSet<>(items);
    }

}
