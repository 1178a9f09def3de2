/*
 * Double-valued item type whose FACTORY handle pairs the key "default_units" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.DoubleItem;
import com.raltalix.timeline.store.Handle;

public class DefaultUnits extends DoubleItem {
    public static Handle<DefaultUnits> FACTORY = new Handle<>("default_units", DefaultUnits::new);
}
