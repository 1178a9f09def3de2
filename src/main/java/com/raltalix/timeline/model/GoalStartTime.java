/*
 * Long-valued item type whose FACTORY handle pairs the key "goal_start_time" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class GoalStartTime extends LongItem {
    public static Handle<GoalStartTime> FACTORY = new Handle<>("goal_start_time", GoalStartTime::new);
}
