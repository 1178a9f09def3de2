/*
 * Text property held as a value node linked from the owner, with a cache that get consults only
 * while DataAccess caching is on.
 */
package com.raltalix.timeline.store;

public class StringProperty<T extends StringItem> extends Property<T> {
    public StringProperty(Handle<T> handle, Item owner) {
        super(handle, owner);
    }

    public void set(String value) {
        // This method overrides Property.set(String), so the store write must go through super to
        // avoid calling itself.
        super.set(value);
        cached = value;
    }

    public void trySet(String value) {
        // Writes only when no value node is linked yet, so an existing value is kept.
        if (getValue().isNull()) {
            set(value);
            cached = value;
        }
    }

    String cached = null;

    public String get() {
        if (DataAccess.caching) {
            if (cached != null) return cached;
        }
        // An unset property reads as empty text, the placeholder's value.
        cached = getValue().getString();
        return cached;
    }
}
