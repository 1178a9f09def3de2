/*
 * Boolean property stored as a linked "yes" or "no" value node, with a per-property cache that get
 * consults only while DataAccess caching is on.
 */
package com.raltalix.timeline.store;

public class BoolProperty<T extends BoolItem> extends Property<T> {
    public BoolProperty(Handle<T> handle, Item owner) {
        super(handle, owner);
    }

    public void set(boolean value) {
        set(value ? "yes" : "no");
        cached = value;
    }

    public void trySet(boolean value) {
        // Writes only when no value node is linked yet, so an existing value is kept.
        if (getValue().isNull()) set(value);
    }

    Boolean cached = null;

    public boolean get() {
        if (DataAccess.caching) {
            if (cached != null) return cached;
        }
        // An unset property reads false, because its placeholder node's value reads as empty text,
        // which is not "yes".
        cached = getValue().asBoolean();
        return cached;
    }
}
