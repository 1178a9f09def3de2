/*
 * Boolean item type whose FACTORY handle pairs the key "show_goal_button" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class ShowGoalButton extends BoolItem {
    public static Handle<ShowGoalButton> FACTORY = new Handle<>("show_goal_button", ShowGoalButton::new);
}
