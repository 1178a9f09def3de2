/*
 * Integer item type whose FACTORY handle pairs the key "goal_start_last_days" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;

public class GoalStartLastDays extends IntItem {
    public static Handle<GoalStartLastDays> FACTORY = new Handle<>("goal_start_last_days", GoalStartLastDays::new);
}
