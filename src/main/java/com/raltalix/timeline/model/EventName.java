/*
 * String item whose handle key is "name"; its eventType field is an integer property typed by
 * EventType and owned by this instance.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntProperty;
import com.raltalix.timeline.store.StringItem;

public class EventName extends StringItem {
    public static Handle<EventName> FACTORY = new Handle<>("name", EventName::new);

    public IntProperty<EventType> eventType = new IntProperty<>(EventType.FACTORY, this);
}
