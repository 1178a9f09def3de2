/*
 * Boolean item type whose FACTORY handle pairs the key "goal_active" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class GoalActive extends BoolItem {
    public static Handle<GoalActive> FACTORY = new Handle<>("goal_active", GoalActive::new);
}
