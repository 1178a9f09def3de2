/*
 * Long-valued item type whose FACTORY handle pairs the key "showing_notification_for_time" with
 * this class's constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class ShowingNotificationForTime extends LongItem {
    public static Handle<ShowingNotificationForTime> FACTORY = new Handle<>("showing_notification_for_time", ShowingNotificationForTime::new);
}
