/*
 * String item type whose FACTORY handle pairs the key "goal_least_or_most" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class GoalLeastOrMost extends StringItem {
    public static Handle<GoalLeastOrMost> FACTORY = new Handle<>("goal_least_or_most", GoalLeastOrMost::new);
}
