/*
 * Plain JUnit tests of the node store beneath the model classes, run against DataAccess and
 * DataSystem without a Robolectric runner. Before every test the shared static store is reset and
 * caching switched off, and results are often read back through a fresh lookup by id or name.
 * Saved data is checked both through a round trip and through a hand-built byte stream in the
 * older unversioned layout.
 */
package com.raltalix.timeline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.model.UnitName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/** The node store under the model classes: properties, lists, links, save/load and pruning. */
public class StoreTest {
    /**
     * Kind name of the store's connection nodes, which hold link values; one exists per unitTotal
     * set, and tests count them with DataSystem.instance.getAll.
     */
    private static final String CONNECTIONS = "~c~o~n~n~e~c~t~i~o~n~s~";

    @Before
    public void freshStore() {
        DataAccess.reset();
        DataAccess.setCaching(false);
    }

    private static EventType type(EventType t) {
        // Looks the group up again by id, so assertions read what the store holds.
        return DataAccess.find(EventType.FACTORY, t.getId());
    }

    /** set replaces the one value link, trySet writes only when empty, typed reads, clear deletes the shared value. */
    @Test
    public void properties() {
        EventType a = DataAccess.create(EventType.FACTORY), b = DataAccess.create(EventType.FACTORY);
        a.unitName.set("Times");
        // The second set replaces the single value link, leaving Times with no group; trySet then
        // writes nothing because a value exists, while on the empty b it writes Hours.
        a.unitName.set("Hours");
        a.unitName.trySet("Days");
        b.unitName.trySet("Hours");
        assertEquals("Hours", type(a).unitName.get());
        assertEquals(0, DataAccess.intersect(EventType.FACTORY, DataAccess.find(UnitName.FACTORY, "Times")).size());
        // Both groups link to the one shared Hours node.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), DataAccess.intersect(EventType.FACTORY, DataAccess.find(UnitName.FACTORY, "Hours")).toSet());

        a.hidden.set(true);
        a.hidden.trySet(false);
        a.daysToDelete.set(30);
        a.goalEverySeconds.set(604800L);
        a.goalTimes.set(2.5);
        EventType read = type(a);
        assertTrue(read.hidden.get());
        // An unset boolean reads false; the int, long and double getters return the values as set.
        assertFalse(read.goalActive.get());
        assertEquals(30, read.daysToDelete.get());
        assertEquals(604800L, read.goalEverySeconds.get());
        assertEquals(2.5, read.goalTimes.get(), 0);
        for (String text : new String[]{"true", "Yes", ""}) {
            ((Item) a).node.linkTo("hidden", text);
            assertFalse(text, type(a).hidden.get());
        }

        // Clearing a's unit deletes the shared Hours node itself, so b loses its unit too and
        // reads an empty string.
        a.unitName.clear();
        assertTrue(b.unitName.isNull());
        assertEquals("", type(b).unitName.get());
        assertTrue(DataAccess.find(UnitName.FACTORY, "Hours").isNull());
    }

    /** ItemList links both ends once per item; clear unlinks but keeps the targets. */
    @Test
    public void itemLists() {
        EventType t = DataAccess.create(EventType.FACTORY);
        Event e1 = DataAccess.create(Event.FACTORY), e2 = DataAccess.create(Event.FACTORY);
        assertTrue(t.event.isEmpty());
        t.event.add(e1);
        t.event.add(e2);
        // Adding e1 again is ignored: each item is linked once.
        t.event.add(e1);
        assertEquals(2, t.event.size());
        assertEquals(new HashSet<>(Arrays.asList(e1, e2)), t.event.all().toSet());
        assertEquals(t, e1.eventType.all().toSet().iterator().next());
        // clear removes the links on both sides but leaves the events in the store.
        t.event.clear();
        assertTrue(t.event.isEmpty());
        assertTrue(e1.eventType.isEmpty());
        assertFalse(e1.isNull());
    }

    /** A DoubleLink keeps one value per linked through item; an unlinked pair reads 0. */
    @Test
    public void doubleLinks() {
        Event ev = DataAccess.create(Event.FACTORY);
        EventType t1 = DataAccess.create(EventType.FACTORY), t2 = DataAccess.create(EventType.FACTORY), t3 = DataAccess.create(EventType.FACTORY);
        ev.eventType.add(t1);
        ev.eventType.add(t2);
        ev.unitTotal.set(t1, 2.5);
        ev.unitTotal.set(t2, 4);
        // A second set for t1 overwrites 2.5 with 3.
        ev.unitTotal.set(t1, 3);
        assertEquals(3.0, ev.unitTotal.getValue(t1), 0);
        assertEquals(4.0, ev.unitTotal.getValue(t2), 0);
        // t3 was never linked, so its value reads 0 and resolve finds no connection.
        assertEquals(0.0, ev.unitTotal.getValue(t3), 0);
        assertTrue(ev.unitTotal.resolve(t3).isNull());
    }

    /** create takes fresh keys past taken ones; get creates, find never does; intersect and getAll select. */
    @Test
    public void accessAndSelection() {
        // get with ids 1 and 2 creates those groups, so create skips to 3 and then 4.
        DataAccess.get(EventType.FACTORY, 1);
        DataAccess.get(EventType.FACTORY, 2);
        EventType t = DataAccess.create(EventType.FACTORY);
        assertEquals(3, t.getId());
        assertEquals(4, DataAccess.create(EventType.FACTORY).getId());
        assertEquals(4, DataAccess.getAll(EventType.FACTORY).size());

        DataAccess.get(Global.FACTORY, "x");
        assertFalse(DataAccess.find(Global.FACTORY, "x").isNull());
        assertTrue(DataAccess.find(Global.FACTORY, "y").isNull());
        assertTrue(DataAccess.find(EventType.FACTORY, 99).isNull());
        // find for y and for 99 created nothing: one Global, still four groups.
        assertEquals(1, DataAccess.getAll(Global.FACTORY).size());
        assertEquals(4, DataAccess.getAll(EventType.FACTORY).size());

        EventType other = DataAccess.find(EventType.FACTORY, 1);
        Event both = DataAccess.create(Event.FACTORY), one = DataAccess.create(Event.FACTORY);
        both.eventType.add(t);
        both.eventType.add(other);
        one.eventType.add(t);
        // intersect returns the items linked to every item passed: only both is linked to t and to
        // other; with none passed it returns nothing.
        assertEquals(new HashSet<>(Arrays.asList(both)), DataAccess.intersect(Event.FACTORY, t, other).toSet());
        assertEquals(2, DataAccess.intersect(Event.FACTORY, t).size());
        assertEquals(0, DataAccess.intersect(Event.FACTORY).size());
    }

    /**
     * Builds group 7 named Run in the unversioned layout; with linkedId 2 it loads so that Run
     * leads to group 7, with 9 the loader throws DataSystem corrupt.
     */
    private static byte[] legacyData(int linkedId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeUTF("event_type");
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("7");
        out.writeUTF("name");
        out.writeInt(1);
        out.writeInt(2);
        out.writeUTF("Run");
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(linkedId);
        return bytes.toByteArray();
    }

    /** save/load keeps nodes, links and link values; the unversioned format loads; a dangling link id throws. */
    @Test
    public void saveAndLoad() throws IOException {
        EventType t = DataAccess.create(EventType.FACTORY);
        t.name.set("Walk");
        Event ev = DataAccess.create(Event.FACTORY);
        ev.eventType.add(t);
        ev.unitTotal.set(t, 2.5);
        ev.note.set("park");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        DataAccess.save(saved);

        DataAccess.reset();
        DataAccess.load(new ByteArrayInputStream(saved.toByteArray()));
        EventType loaded = DataAccess.find(EventName.FACTORY, "Walk").eventType.getValue();
        // Ids survive the round trip, and the one unitTotal value comes back as one connection
        // node.
        assertEquals(t.getId(), loaded.getId());
        Event loadedEv = loaded.event.all().toSet().iterator().next();
        assertEquals(2.5, loadedEv.unitTotal.getValue(loaded), 0);
        assertEquals("park", loadedEv.note.get());
        assertEquals(1, DataSystem.instance.getAll(CONNECTIONS).size());

        DataAccess.reset();
        DataAccess.load(new ByteArrayInputStream(legacyData(2)));
        assertEquals(7, DataAccess.find(EventName.FACTORY, "Run").eventType.get());

        DataAccess.reset();
        try {
            DataAccess.load(new ByteArrayInputStream(legacyData(9)));
            fail();
        } catch (IOException e) {
            assertEquals("DataSystem corrupt.", e.getMessage());
        }
    }

    /** prune deletes unlinked nodes but keeps groups flagged by remove and connection nodes. */
    @Test
    public void pruning() {
        EventType t = DataAccess.create(EventType.FACTORY);
        t.name.set("A");
        DataAccess.get(Global.FACTORY, "loose");
        Event kept = DataAccess.create(Event.FACTORY);
        Event linked = DataAccess.create(Event.FACTORY);
        linked.eventType.add(t);
        linked.unitTotal.resolve(t);
        // After remove, prune keeps the unlinked event kept but deletes the unlinked Global loose;
        // the group, its name and the link's connection node stay.
        DataAccess.remove(Event.FACTORY);
        DataAccess.prune();
        assertTrue(DataAccess.find(Global.FACTORY, "loose").isNull());
        assertFalse(kept.isNull());
        assertFalse(t.isNull());
        assertFalse(DataAccess.find(EventName.FACTORY, "A").isNull());
        assertEquals(1, DataSystem.instance.getAll(CONNECTIONS).size());
    }

    /** Deleting a node removes its links on both ends and its connection nodes. */
    @Test
    public void deleteUnlinksBothEnds() {
        EventType t = DataAccess.create(EventType.FACTORY);
        Event ev = DataAccess.create(Event.FACTORY);
        ev.eventType.add(t);
        ev.unitTotal.set(t, 2);
        // Deleting the event unlinks it from t and removes the connection node of its unitTotal.
        ev.delete();
        assertTrue(ev.isNull());
        assertTrue(t.event.isEmpty());
        assertEquals(0, DataSystem.instance.getAll(CONNECTIONS).size());
        // A second delete on an already deleted item must not throw.
        ev.delete();
    }
}
