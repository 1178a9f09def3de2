/*
 * Boolean item type whose FACTORY handle pairs the key "dont_suggest_notes" with this class's
 * constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolItem;
import com.raltalix.timeline.store.Handle;

public class DontSuggestNotes extends BoolItem {
    public static Handle<DontSuggestNotes> FACTORY = new Handle<>("dont_suggest_notes", DontSuggestNotes::new);
}
