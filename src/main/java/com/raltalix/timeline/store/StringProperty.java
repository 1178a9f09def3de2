package com.raltalix.timeline.store;

/**
 * The string itself is the value node's key in the group.
 */
public class StringProperty<T extends StringItem> extends Property<T> {
    public StringProperty(Handle<T> handle, Item owner) {
        super(handle, owner);
    }

    public void set2(String value) {
        set(value);
        cached = value;
    }

    /**
     * Writes only when no value is linked.
     */
    public void trySet(String value) {
        if (get().isNull()) {
            set2(value);
            cached = value;
        }
    }

    /**
     * Read only while DataAccess.caching is on; other objects' writes are not seen.
     */
    String cached = null;

    public String get6() {
        if (DataAccess.caching) {
            if (cached != null) return cached;
        }
        cached = get().asString();
        return cached;
    }
}
