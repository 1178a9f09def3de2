/*
 * Long-valued item type whose FACTORY handle pairs the key "goal_notify_seconds_before" with this
 * class's constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class GoalNotifySecondsBefore extends LongItem {
    public static Handle<GoalNotifySecondsBefore> FACTORY = new Handle<>("goal_notify_seconds_before", GoalNotifySecondsBefore::new);
}
