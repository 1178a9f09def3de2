/*
 * String item under the key "global" that carries a string value property backed by Value, whose
 * own handle key is "value".
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;
import com.raltalix.timeline.store.StringProperty;

public class Global extends StringItem {
    public static Handle<Global> FACTORY = new Handle<>("global", Global::new);

    public StringProperty<Value> value = new StringProperty<>(Value.FACTORY, this);
}
