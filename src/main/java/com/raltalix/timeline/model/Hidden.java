/*
 * Boolean item type whose FACTORY handle pairs the key "hidden" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class Hidden extends BoolItem {
    public static Handle<Hidden> FACTORY = new Handle<>("hidden", Hidden::new);
}
