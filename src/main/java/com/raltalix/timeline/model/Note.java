/*
 * String item type whose FACTORY handle pairs the key "note" with its constructor.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.StringItem;

public class Note extends StringItem {
    public static Handle<Note> FACTORY = new Handle<>("note", Note::new);
}
