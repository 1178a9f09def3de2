/*
 * Boolean item type whose FACTORY handle pairs the key "goal_notify" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class GoalNotify extends BoolItem {
    public static Handle<GoalNotify> FACTORY = new Handle<>("goal_notify", GoalNotify::new);
}
