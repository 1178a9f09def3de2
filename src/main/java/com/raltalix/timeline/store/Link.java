/*
 * Stores a value on the link between the owner and a through item: the value is a node of the
 * target group linked from their shared connection node.
 */
package com.raltalix.timeline.store;

public class Link<TO extends Item, THROUGH extends Item> {

    private Handle<TO> targetHandle;
    private Item owner;

    public Link(Handle<TO> targetHandle, Handle<THROUGH> throughHandle, Item owner) {
        this.targetHandle = targetHandle;
        this.owner = owner;
    }


    /**
     * Reading also creates the connection node when owner and through are linked; otherwise the
     * item wraps a placeholder and isNull reports true.
     */
    public TO resolve(THROUGH through) {
        TO item = targetHandle.factory.create();
        item.node = owner.node.connection(through.node).firstLinked(targetHandle.name);
        return item;
    }

    protected void assign(THROUGH through, String value) {
        // Replaces the connection's previous value in the target group.
        owner.node.connection(through.node).linkTo(targetHandle.name, value);
    }
}
