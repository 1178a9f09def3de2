/*
 * Integer item type whose FACTORY handle pairs the key "goal_every" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;

public class GoalEvery extends IntItem {
    public static Handle<GoalEvery> FACTORY = new Handle<>("goal_every", GoalEvery::new);
}
