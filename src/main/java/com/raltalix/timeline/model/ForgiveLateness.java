/*
 * Boolean item type whose FACTORY handle pairs the key "forgive_lateness" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class ForgiveLateness extends BoolItem {
    public static Handle<ForgiveLateness> FACTORY = new Handle<>("forgive_lateness", ForgiveLateness::new);
}
