/*
 * Boolean item type whose FACTORY handle pairs the key "goal_low_priority" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class GoalLowPriority extends BoolItem {
    public static Handle<GoalLowPriority> FACTORY = new Handle<>("goal_low_priority", GoalLowPriority::new);
}
