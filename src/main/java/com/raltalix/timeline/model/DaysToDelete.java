/*
 * Integer item type whose FACTORY handle pairs the key "days_to_delete" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;

public class DaysToDelete extends IntItem {
    public static Handle<DaysToDelete> FACTORY = new Handle<>("days_to_delete", DaysToDelete::new);
}
