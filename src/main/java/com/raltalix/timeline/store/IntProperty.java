/*
 * Int property held as a value node linked from the owner, with a cache that get consults only
 * while DataAccess caching is on.
 */
package com.raltalix.timeline.store;

public class IntProperty<T extends IntItem> extends Property<T> {
    public IntProperty(Handle<T> handle, Item owner) {
        super(handle, owner);
    }

    public void set(int value) {
        set(String.valueOf(value));
        cached = value;
    }

    public void trySet(int value) {
        // Writes only when no value node is linked yet, so an existing value is kept.
        if (getValue().isNull()) {
            set(value);
            cached = value;
        }
    }

    Integer cached = null;

    public int get() {
        if (DataAccess.caching) {
            if (cached != null) return cached;
        }
        // An unset property reads 0, because the placeholder node has no value.
        cached = getValue().getId();
        return cached;
    }
}
