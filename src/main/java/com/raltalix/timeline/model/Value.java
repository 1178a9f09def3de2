/*
 * String item type whose FACTORY handle pairs the key "value" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class Value extends StringItem {
    public static Handle<Value> FACTORY = new Handle<>("value", Value::new);
}
