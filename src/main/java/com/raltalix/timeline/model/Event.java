/*
 * Integer item under the key "event" that holds a long time, a string note, a list of event types
 * and a link between UnitTotal and EventType. Each member is built from another model class's
 * FACTORY handle with this instance as owner, so all four exist once construction finishes.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;
import com.raltalix.timeline.store.ItemList;
import com.raltalix.timeline.store.DoubleLink;
import com.raltalix.timeline.store.LongProperty;
import com.raltalix.timeline.store.StringProperty;

public class Event extends IntItem {
    public static Handle<Event> FACTORY = new Handle<>("event", Event::new);

    public LongProperty<Time> time = new LongProperty<>(Time.FACTORY, this);
    public StringProperty<Note> note = new StringProperty<>(Note.FACTORY, this);
    public ItemList<EventType> eventType = new ItemList<>(EventType.FACTORY, this);
    public DoubleLink<UnitTotal, EventType> unitTotal = new DoubleLink<>(UnitTotal.FACTORY, EventType.FACTORY, this);
}
