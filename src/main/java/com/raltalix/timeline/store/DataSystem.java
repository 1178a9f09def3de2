/*
 * In-memory graph store: named groups each map text values to one node per value, and nodes link
 * symmetrically across groups. A link can carry a connection node, kept in a special group, that
 * holds further data about that link. One static instance serves every caller, and save and load
 * write and read groups, nodes and links as a binary stream. Deleted nodes are detached by
 * clearing their group, and detached placeholder nodes stand for "no node", reading as empty text
 * or zero.
 */
package com.raltalix.timeline.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class DataSystem {

    /**
     * DataAccess.reset replaces this, so a reference kept across a reset points at the old store.
     */
    public static DataSystem instance = new DataSystem();

    /**
     * Groups are made on first lookup, so even findNode, getAll or Handle.count add an empty
     * group, which save then writes.
     */
    private Group group(String name) {
        Group g = groups.get(name);
        if (g == null) {
            g = new Group(name);
            groups.put(name, g);
        }
        return g;
    }

    /**
     * nextId is shared by all groups and skips values already taken in this group. Example: nextId
     * is 1 and the group holds "1" and "2" from a load; the loop stops at 3, the node "3" is
     * returned and nextId becomes 4.
     */
    public Node addNode(String group) {
        Group g = group(group);
        while (g.nodeMap.get(String.valueOf(nextId)) != null) {
            nextId++;
        }
        return g.node(String.valueOf(nextId++));
    }

    /**
     * Integer keys are stored as decimal text, so getNode(g, 5) and getNode(g, "5") return the
     * same node.
     */
    public Node getNode(String group, int key) {
        return getNode(group, String.valueOf(key));
    }

    public Node getNode(String group, String key) {
        return group(group).node(key);
    }

    /**
     * Starts from a copy of the first node's targets and keeps only those also linked from each
     * later node. Example: targets {x, y} and {y, z} give {y}.
     */
    public Selection intersect(String group, Node... nodes) {
        if (nodes.length == 0) return new Selection();
        // targets wraps the live key set of the link map, so without the copy retainAll would
        // remove real links.
        Selection selection = new Selection(nodes[0].targets(group).copy());
        // Stops early once nothing is left to intersect.
        for (int i = 1; i < nodes.length && selection.size() > 0; i++) {
            selection.nodes.retainAll(nodes[i].targets(group).nodes);
        }
        return selection;
    }

    private HashMap<String, Group> groups = new HashMap<>();
    /**
     * Next candidate id for addNode; load does not move it, which is why addNode skips taken
     * values.
     */
    private int nextId = 1;






    /**
     * Deletes nodes that have no per-group link entry, skipping groups flagged by remove and the
     * connection group. A list emptied by unlinking stays in the map, so its node still counts as
     * linked.
     */
    public void removeUnlinked() {
        for (Group g : groups.values()) {
            // Connection nodes are held only as the value side of a link map, so their own maps
            // can be empty; skipping their group keeps them.
            if (!g.removed && !g.name.equals("~c~o~n~n~e~c~t~i~o~n~s~"))
                for (Node n : g.allNodes()) {
                    if (n.links.isEmpty()) {
                        n.delete();
                    }
                }
        }
    }

    /**
     * Ids in the stream are local to it and are mapped to nodes through a table. Groups and nodes
     * are looked up by name and value, so loading into a non-empty store merges into nodes with
     * the same value.
     */
    public void load(InputStream is) throws IOException {
        DataInputStream di = new DataInputStream(is);
        int groups = di.readInt();
        int version = 0;
        // a leading -1 marks a versioned format; older data starts with the group count
        if (groups == -1) {
            version = di.readInt();
            groups = di.readInt();
        }

        // Stream id to node, filled while reading groups and used to resolve the link triples.
        HashMap<Integer, Node> nodes = new HashMap<>();

        while (groups-- > 0) {
            Group group = group(di.readUTF());
            int nodeCount = di.readInt();
            while (nodeCount-- > 0) {
                int id = di.readInt();
                String value = di.readUTF();
                // An existing node with the same value is reused instead of duplicated.
                Node n = group.node(value);
                nodes.put(id, n);
            }
        }
        int linkCount = di.readInt();
        while (linkCount-- > 0) {
            int id1 = di.readInt();
            int id2 = di.readInt();
            // Unversioned data stores links as pairs without a connection node.
            if (version == 0) {
                Node n1 = nodes.get(id1);
                Node n2 = nodes.get(id2);
                if (n1 != null && n2 != null) {
                    n1.link(n2);
                } else {
                    throw new IOException("DataSystem corrupt.");
                }
            } else {
                // versioned links also carry the id of their connection node, 0 for none
                int id3 = di.readInt();
                Node n1 = nodes.get(id1);
                Node n2 = nodes.get(id2);
                if (n1 != null && n2 != null) {
                    // relink keeps an existing link unchanged, so a repeated pair keeps its first
                    // connection node.
                    n1.relink(n2, id3 == 0 ? null : nodes.get(id3));
                } else {
                    throw new IOException("DataSystem corrupt.");
                }
            }
        }
    }

    /**
     * Writes the versioned format: marker -1, version 1, group count, then for each group its
     * name, node count and (id, value) pairs, then a link count and triples.
     */
    public void save(OutputStream os) throws IOException {
        DataOutputStream ds = new DataOutputStream(os);
        ds.writeInt(-1);
        int version = 1;
        ds.writeInt(version);
        ds.writeInt(groups.size());
        HashMap<Node, Integer> indexed = new HashMap<>();
        // Ids start at 1 so that 0 can mean "no connection node" in the link triples.
        int nodeCount = 1;
        for (Group group : groups.values()) {
            ds.writeUTF(group.name);
            ds.writeInt(group.nodeMap.size());
            for (Node node : group.nodeMap.values()) {
                indexed.put(node, nodeCount);
                ds.writeInt(nodeCount);
                ds.writeUTF(node.asString());
                nodeCount++;
            }
        }

        // Links are buffered because their count must be written before them.
        LinkedList<Integer> output = new LinkedList<>();

        for (Group group : groups.values()) {
            for (Node node : group.nodeMap.values()) {
                int n1 = indexed.get(node);
                for (Map.Entry<Group, HashMap<Node, Node>> groupLinks : node.links.entrySet()) {
                    HashMap<Node, Node> links = groupLinks.getValue();
                    for (Map.Entry<Node, Node> link : links.entrySet()) {
                        int n2 = indexed.get(link.getKey());
                        int n3 = link.getValue() == null ? 0 : indexed.get(link.getValue());
                        // links are stored on both ends; write each pair only once
                        if (n1 < n2) {
                            output.add(n1);
                            output.add(n2);
                            output.add(n3);
                        }
                    }
                }
            }
        }
        // Each buffered link is three ints, so size / 3 is the link count.
        ds.writeInt(output.size() / 3);
        for (int i : output) {
            ds.writeInt(i);
        }
    }

    /**
     * Node of the graph. A node made by the no-argument constructor, or one that was deleted, has
     * no group and counts as deleted.
     */
    public static class Node {

        private Node() {
            group = null;
            value = null;
            links = null;
        }

        private String value = null;
        private Group group;
        /**
         * Per target group, maps each linked node to that link's connection node or null; every
         * entry is mirrored in the other node's map.
         */
        private HashMap<Group, HashMap<Node, Node>> links;

        private Node(Group group, String value) {
            this.group = group;
            this.value = value;
            links = new HashMap<>();
        }

        /**
         * Writes the link on both ends with the same connection node; an existing link is left as
         * it is, connection included.
         */
        private Node relink(Node node, Node through) {
            if (isLinked(node)) return node;

            putLink(node.group, node, through);
            node.putLink(group, this, through);

            return node;
        }

        /**
         * Removes both sides of every link into the group and deletes their connection nodes. The
         * emptied map stays in links, so the node still counts as linked for removeUnlinked.
         */
        private void unlinkGroup(Group group) {
            HashMap<Node, Node> list = links.get(group);
            if (list == null) return;
            for (Map.Entry<Node, Node> link : list.entrySet()) {
                Node node = link.getKey();
                Node through = link.getValue();
                if (through!=null) through.delete();
                // The other end's map is keyed by this node's group, so that side is removed
                // there.
                node.links.get(this.group).remove(this);
            }
            list.clear();
        }

        private void putLink(Group group, Node key, Node through) {
            HashMap<Node, Node> list = links.get(group);
            if (list == null) {
                list = new HashMap<>();
                links.put(group, list);
            }
            list.put(key, through);
        }

        /**
         * Placeholders read 0; non-numeric text makes Double.valueOf throw NumberFormatException,
         * as asInt and asLong do with their parsers.
         */
        public double asDouble() {
            return value != null ? Double.valueOf(value) : 0;
        }

        public Node link(Node node) {
            relink(node, null);
            return node;
        }

        /**
         * Returns one linked node of the group, in HashMap order, or a placeholder when the node
         * is deleted or has no such link.
         */
        public Node firstLinked(String group) {
            if (isDeleted()) return new Node();
            HashMap<Node, Node> list = links.get(DataSystem.instance.group(group));
            if (list == null || list.isEmpty()) return new Node();
            Node result = list.keySet().iterator().next();
            if (list.size() > 1) ensureLinked(result);
            return result;
        }

        /**
         * Gets or creates the node for the value and makes it the only link into that group.
         * Example: linked to "3" in a group, linkTo that group and "4" unlinks "3" and links "4";
         * "3" stays a node until pruned.
         */
        public Node linkTo(String group, String value) {
            Node n = DataSystem.instance.getNode(group, value);
            ensureLinked(n);
            return n;
        }

        public int asInt() {
            return value != null ? Integer.valueOf(value) : 0;
        }

        /**
         * Returns the link's connection node, creating it on first use; a placeholder when the two
         * nodes are not linked.
         */
        public Node connection(Node node) {
            Map<Node, Node> list = links.get(node.group);
            if (list != null && list.containsKey(node)) {
                Node through = list.get(node);
                if (through != null) {
                    return through;
                } else {
                    // lazily create the connection node that holds data on this link
                    Node added = DataSystem.instance.addNode("~c~o~n~n~e~c~t~i~o~n~s~");
                    list.put(node, added);
                    // Stored on the other end too, so both sides share one connection node.
                    node.links.get(group).put(this, added);
                    return added;
                }
            }
            return new Node();
        }

        /**
         * Wraps the live key set of the link map; callers copy it before changing links.
         */
        public Selection targets(String group) {
            if (isDeleted()) return new Selection();
            Map<Node, Node> list = links.get(DataSystem.instance.group(group));
            return new Selection(list != null ? list.keySet() : null);
        }

        public long asLong() {
            return value != null ? Long.valueOf(value) : 0;
        }

        public void unlinkGroup(String group) {
            unlinkGroup(DataSystem.instance.group(group));
        }

        public boolean isLinked(Node item) {
            Map<Node, Node> list = links.get(item.group);
            return list != null && list.containsKey(item);
        }

        /**
         * Makes other the only link into its group, dropping any other links there first.
         */
        public Node ensureLinked(Node other) {
            if (isLinked(other)) return other;
            unlinkGroup(other.group);
            link(other);
            return other;
        }

        public String asString() {
            return value != null ? value : "";
        }

        public boolean isDeleted() {
            return group == null;
        }

        /**
         * Unlinks this node from every neighbour, deletes those links' connection nodes, then
         * leaves its group. With group null, isDeleted is true for every item still holding it.
         */
        public void delete() {
            if (isDeleted()) return;
            for (Map.Entry<Group, HashMap<Node, Node>> groups : links.entrySet()) {
                for (Map.Entry<Node, Node> nodes : groups.getValue().entrySet()) {
                    Node node = nodes.getKey();
                    Node through = nodes.getValue();
                    if (through!=null) through.delete();
                    node.links.get(group).remove(this);
                }
            }
            // The group map is keyed by value, so it must be removed before value is cleared.
            group.nodeMap.remove(value);
            group = null;
            value = null;
            links = null;
        }
    }

    private class Group {
        /**
         * Set by remove; only removeUnlinked reads it.
         */
        boolean removed = false;
        Group(String name) {
            this.name = name;
        }

        String name;

        /**
         * Value to node; values are unique within a group.
         */
        HashMap<String, Node> nodeMap = new HashMap<>();

        Node node(String key) {
            Node n = nodeMap.get(key);
            if (n == null) {
                n = new Node(this, key);
                nodeMap.put(key, n);
            }
            return n;
        }

        /**
         * A copy, so deleting nodes while iterating does not change the set being walked.
         */
        HashSet<Node> allNodes() {
            return new HashSet<>(nodeMap.values());
        }
    }

    public Node findNode(String group, int key) {
        return findNode(group, String.valueOf(key));
    }

    /**
     * Unlike getNode, a missing key creates no node and yields a placeholder.
     */
    public Node findNode(String group, String key) {
        Node result = group(group).nodeMap.get(key);
        return result == null ? new Node() : result;
    }

    /**
     * Snapshot of the group's nodes at call time.
     */
    public Selection getAll(String group) {
        return new Selection(group(group).allNodes());
    }

    public void remove(String group) {
        group(group).removed = true;
    }

    /**
     * Set of nodes, possibly a live view of a link map; copy gives an independent set.
     */
    public static class Selection {
        private Set<Node> nodes;

        private Selection() {
            nodes = new HashSet<>();
        }

        private Selection(Set<Node> nodes) {
            // A null set becomes empty, as for a node with no links into a group.
            this.nodes = nodes == null ? new HashSet<>() : nodes;
        }

        public HashSet<Node> copy() {
            return new HashSet<>(nodes);
        }

        public int size() {
            return nodes.size();
        }
    }
}
