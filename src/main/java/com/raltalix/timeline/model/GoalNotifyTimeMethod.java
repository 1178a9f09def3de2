/*
 * String item type whose FACTORY handle pairs the key "goal_notify_time_method" with this class's
 * constructor reference.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class GoalNotifyTimeMethod extends StringItem {
    public static Handle<GoalNotifyTimeMethod> FACTORY = new Handle<>("goal_notify_time_method", GoalNotifyTimeMethod::new);
}
