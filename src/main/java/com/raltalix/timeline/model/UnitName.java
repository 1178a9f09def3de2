/*
 * String item type whose FACTORY handle pairs the key "unit_name" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class UnitName extends StringItem {
    public static Handle<UnitName> FACTORY = new Handle<>("unit_name", UnitName::new);
}
