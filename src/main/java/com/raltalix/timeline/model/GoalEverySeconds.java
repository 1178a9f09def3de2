/*
 * Long-valued item type whose FACTORY handle pairs the key "goal_every_seconds" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.LongItem;

public class GoalEverySeconds extends LongItem {
    public static Handle<GoalEverySeconds> FACTORY = new Handle<>("goal_every_seconds", GoalEverySeconds::new);
}
