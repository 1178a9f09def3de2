/*
 * Boolean item type whose FACTORY handle pairs the key "count_partially_met_goal" with this
 * class's constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class CountPartiallyMetGoal extends BoolItem {
    public static Handle<CountPartiallyMetGoal> FACTORY = new Handle<>("count_partially_met_goal", CountPartiallyMetGoal::new);
}
