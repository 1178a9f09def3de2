/*
 * String item type whose FACTORY handle pairs the key "goal_start" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class GoalStart extends StringItem {
    public static Handle<GoalStart> FACTORY = new Handle<>("goal_start", GoalStart::new);
}
