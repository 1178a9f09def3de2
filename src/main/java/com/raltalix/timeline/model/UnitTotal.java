/*
 * Double-valued item whose FACTORY handle uses the key "unitTotal"; Event links it to EventType.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.DoubleItem;
import com.raltalix.timeline.store.Handle;

public class UnitTotal extends DoubleItem {
    public static Handle<UnitTotal> FACTORY = new Handle<>("unitTotal", UnitTotal::new);
}
