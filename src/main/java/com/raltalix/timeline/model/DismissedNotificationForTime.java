/*
 * Long-valued item type whose FACTORY handle pairs the key "dismissed_notification_for_time" with
 * this class's constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class DismissedNotificationForTime extends LongItem {
    public static Handle<DismissedNotificationForTime> FACTORY = new Handle<>("dismissed_notification_for_time", DismissedNotificationForTime::new);
}
