/*
 * String item type whose FACTORY handle pairs the key "forgive_lateness_type" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class ForgiveLatenessType extends StringItem {
    public static Handle<ForgiveLatenessType> FACTORY = new Handle<>("forgive_lateness_type", ForgiveLatenessType::new);
}
