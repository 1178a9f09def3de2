/*
 * Integer item type whose FACTORY handle pairs the key "goal_notify_time_of_day" with this class's
 * constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;

public class GoalNotifyTimeOfDay extends IntItem {
    public static Handle<GoalNotifyTimeOfDay> FACTORY = new Handle<>("goal_notify_time_of_day", GoalNotifyTimeOfDay::new);
}
