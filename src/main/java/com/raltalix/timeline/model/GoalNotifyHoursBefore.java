/*
 * Integer item type whose FACTORY handle pairs the key "goal_notify_hours_before" with this
 * class's constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;

public class GoalNotifyHoursBefore extends IntItem {
    public static Handle<GoalNotifyHoursBefore> FACTORY = new Handle<>("goal_notify_hours_before", GoalNotifyHoursBefore::new);
}
