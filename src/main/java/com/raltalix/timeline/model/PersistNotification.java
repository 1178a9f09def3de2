/*
 * Boolean item type whose FACTORY handle pairs the key "persist_notification" with this class's
 * constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class PersistNotification extends BoolItem {
    public static Handle<PersistNotification> FACTORY = new Handle<>("persist_notification", PersistNotification::new);
}
