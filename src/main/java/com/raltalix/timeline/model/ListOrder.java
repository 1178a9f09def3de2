/*
 * String item type whose FACTORY handle pairs the key "list_order" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class ListOrder extends StringItem {
    public static Handle<ListOrder> FACTORY = new Handle<>("list_order", ListOrder::new);
}
