/*
 * Stores a double on the link between the owner and a through item, as a value node linked from
 * their connection node.
 */
package com.raltalix.timeline.store;

public class DoubleLink<TO extends DoubleItem, THROUGH extends Item> extends Link<TO, THROUGH> {
    public DoubleLink(Handle<TO> targetHandle, Handle<THROUGH> throughHandle, Item owner) {
        super(targetHandle, throughHandle, owner);
    }

    public void set(THROUGH through, double value) {
        // The value is stored as text and becomes the connection's only link in the target group.
        assign(through, String.valueOf(value));
    }
    public double getValue(THROUGH through) {
        return resolve(through).asDouble();
    }
}
