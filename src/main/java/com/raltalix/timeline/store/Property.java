/*
 * Single-valued property: the value is the node in the handle's group linked from the owner, so
 * setting a value replaces that link.
 */
package com.raltalix.timeline.store;

public class Property<T extends Item> {

    public Property(Handle<T> handle, Item owner) {
        this.handle = handle;
        this.owner = owner;
    }


    protected void set(String value) {
        // Value nodes are unique per value in a group, so owners with equal values share one node.
        owner.node.linkTo(handle.name, value);
    }

    private Handle<T> handle;
    private Item owner;

    public T getValue() {
        T result = handle.factory.create();
        // A placeholder when nothing is linked, so the result reports isNull.
        result.node = owner.node.firstLinked(handle.name);
        return result;
    }
    public boolean isNull() {
        DataSystem.Node n = owner.node.firstLinked(handle.name);
        return n.isDeleted();
    }
    public void clear() {
        // Deletes the shared value node itself, which also clears this value for every other owner
        // linked to it.
        owner.node.firstLinked(handle.name).delete();
    }

}
