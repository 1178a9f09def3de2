/*
 * Unordered, many-valued relation from the owner to items of the handle's group, kept as plain
 * links.
 */
package com.raltalix.timeline.store;

public class ItemList<T extends Item> {

    public ItemList(Handle<T> handle, Item owner) {
        this.handle = handle;
        this.owner = owner;
    }

    private Item owner;
    private Handle<T> handle;

    public EntitySet<T> all() {
        // Builds a fresh snapshot each call, so size and isEmpty wrap every linked node.
        return new EntitySet<>(handle, owner.node.targets(handle.name).copy());
    }
    public void add(T item) {
        // Adding an item that is already linked changes nothing.
        owner.node.link(item.node);
    }
    public boolean isEmpty() {
        return size() == 0;
    }
    public int size() {
        return all().size();
    }
    public void clear() {
        // Removes the links only; the items stay in the store until pruned or deleted.
        owner.node.unlinkGroup(handle.name);
    }
}
