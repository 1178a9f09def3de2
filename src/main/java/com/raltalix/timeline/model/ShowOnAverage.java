/*
 * Boolean item type whose FACTORY handle pairs the key "show_on_average" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class ShowOnAverage extends BoolItem {
    public static Handle<ShowOnAverage> FACTORY = new Handle<>("show_on_average", ShowOnAverage::new);
}
