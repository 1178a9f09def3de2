/*
 * Names the group a kind of item lives in and supplies the factory that wraps nodes of that group
 * as typed items.
 */
package com.raltalix.timeline.store;

public class Handle<T extends Item> {
    public interface Factory<T> {
        T create();
    }
    String name;
    Factory<T> factory;
    public Handle(String name, Factory<T> factory) {
        this.factory = factory;
        this.name = name;
    }
    /**
     * Creates the group empty if it does not exist yet, through DataSystem.getAll.
     */
    public int count() {
        return DataSystem.instance.getAll(name).size();
    }
}
