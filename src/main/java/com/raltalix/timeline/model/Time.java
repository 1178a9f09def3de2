/*
 * Long-valued item type whose FACTORY handle pairs the key "time" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class Time extends LongItem {
    public static Handle<Time> FACTORY = new Handle<>("time", Time::new);
}
