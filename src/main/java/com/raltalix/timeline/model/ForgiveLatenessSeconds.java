/*
 * Long-valued item type whose FACTORY handle pairs the key "forgive_lateness_seconds" with this
 * class's constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class ForgiveLatenessSeconds extends LongItem {
    public static Handle<ForgiveLatenessSeconds> FACTORY = new Handle<>("forgive_lateness_seconds", ForgiveLatenessSeconds::new);
}
