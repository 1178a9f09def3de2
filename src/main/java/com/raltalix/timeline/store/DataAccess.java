/*
 * Static front end that turns handles into typed items over the shared DataSystem.instance. Each
 * lookup takes the handle's group name, asks the data system for nodes and wraps each node in a
 * new object from the handle's factory. The caching flag is package-wide state read by the
 * property classes. reset swaps in a new data system, and items made earlier keep their nodes from
 * the old one.
 */
package com.raltalix.timeline.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataAccess {

    /**
     * The new node's value is a fresh numeric id, unique within the group.
     */
    public static <T extends Item> T create(Handle<T> handle) {
        String group = handle.name;
        DataSystem.Node node = DataSystem.instance.addNode(group);
        T result = handle.factory.create();
        result.node = node;
        return result;
    }

    /**
     * Returns the items of the handle's group linked to every given item; with no items the result
     * is empty.
     */
    public static <T extends Item> EntitySet<T> intersect(Handle<T> handle, Item... items) {
        ArrayList<DataSystem.Node> nodes = new ArrayList<>(items.length);
        // args only supplies the array type for toArray.
        DataSystem.Node[] args = new DataSystem.Node[items.length];
        for (int i = 0; i < items.length; i++) nodes.add(items[i].node);

        return new EntitySet<T>(handle, DataSystem.instance.intersect(handle.name, nodes.toArray(args)).copy());
    }

    /**
     * Creates the node when the key is missing, so the result is never a placeholder.
     */
    public static <T extends IntItem> T get(Handle<T> handle, Integer key) {
        String group = handle.name;
        DataSystem.Node node = DataSystem.instance.getNode(group, key);
        T result = handle.factory.create();
        result.node = node;
        return result;
    }

    public static <T extends StringItem> T get(Handle<T> handle, String key) {
        String group = handle.name;
        DataSystem.Node node = DataSystem.instance.getNode(group, key);
        T result = handle.factory.create();
        result.node = node;
        return result;
    }

    /**
     * Deletes nodes without links, except in groups flagged by remove and in the connection group.
     */
    public static void prune() {
        DataSystem.instance.removeUnlinked();
    }

    public static void load(InputStream in) throws IOException {
        DataSystem.instance.load(in);
    }

    public static void save(OutputStream out) throws IOException {
        DataSystem.instance.save(out);
    }

    /**
     * Shared by every property's get; while false, each get rereads the store.
     */
    static boolean caching = false;

    public static void setCaching(boolean caching) {
        DataAccess.caching = caching;
    }

    public static <T extends Item> EntitySet<T> getAll(Handle<T> handle) {
        return new EntitySet<>(handle, DataSystem.instance.getAll(handle.name).copy());
    }

    /**
     * Unlike get, a missing key does not create a node: the item wraps a placeholder and isNull
     * reports true.
     */
    public static <T extends IntItem> T find(Handle<T> handle, Integer key) {
        String group = handle.name;
        DataSystem.Node node = DataSystem.instance.findNode(group, key);
        T result = handle.factory.create();
        result.node = node;
        return result;
    }

    public static <T extends StringItem> T find(Handle<T> handle, String key) {
        String group = handle.name;
        DataSystem.Node node = DataSystem.instance.findNode(group, key);
        T result = handle.factory.create();
        result.node = node;
        return result;
    }

    public static void reset() {
        DataSystem.instance = new DataSystem();
    }

    /**
     * Only flags the group, so prune skips it; its nodes and links stay.
     */
    public static <T extends Item> void remove(Handle<T> handle) {
        DataSystem.instance.remove(handle.name);
    }
}
