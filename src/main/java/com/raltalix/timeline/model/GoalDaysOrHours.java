/*
 * String item type whose FACTORY handle pairs the key "goal_days_or_hours" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class GoalDaysOrHours extends StringItem {
    public static Handle<GoalDaysOrHours> FACTORY = new Handle<>("goal_days_or_hours", GoalDaysOrHours::new);
}
