/*
 * Boolean item type whose FACTORY handle pairs the key "delete_older_entries" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class DeleteOlderEntries extends BoolItem {
    public static Handle<DeleteOlderEntries> FACTORY = new Handle<>("delete_older_entries", DeleteOlderEntries::new);
}
