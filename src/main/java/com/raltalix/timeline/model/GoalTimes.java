/*
 * Double-valued item type whose FACTORY handle pairs the key "goal_times" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.DoubleItem;
import com.raltalix.timeline.store.Handle;

public class GoalTimes extends DoubleItem {
    public static Handle<GoalTimes> FACTORY = new Handle<>("goal_times", GoalTimes::new);
}
