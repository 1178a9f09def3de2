/*
 * Base for the Robolectric tests. Before each test the static store is emptied and reloaded
 * through the app's own loader. Helpers create groups through the real New dialog, add entries
 * straight to the store, press dialog buttons and search view trees for text. Each helper that
 * clicks idles the main looper afterwards, so posted handlers have run before anything is
 * asserted.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: Robolectric starts TimelineApplication from the manifest before each test;
 * the store is static, so each test starts from an empty store loaded as the app loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final long HOUR = 3600_000L;
    /**
     * 86,400,000 ms; times in the tests are offsets from the current clock in these units.
     */
    protected static final long DAY = 24 * HOUR;

    @Before
    public void emptyStore() {
        // Reset must come before loadData, or rows left by the previous test would survive into
        // this one.
        DataAccess.reset();
        TimelineApplication.loadData();
    }

    protected static <T extends android.app.Activity> ActivityController<T> start(Class<T> activity, android.content.Intent intent) {
        // setup() runs the activity up to resumed, so its resume-time work has already happened
        // when this returns.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Creates a group through the main screen's New dialog, as a user does. */
    protected static EventType newGroup(String name) {
        EventTypeListActivity list = Robolectric.buildActivity(EventTypeListActivity.class).setup().get();
        // Clears any dialog the main screen shows on launch, so the latest dialog after the click
        // is the New dialog.
        dismissDialogs();
        list.findViewById(R.id.new_event_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The group is looked up by its stored name, which is the input trimmed and capitalised,
        // so "walk" becomes "Walk".
        return DataAccess.find(EventName.FACTORY, org.apache.commons.lang3.text.WordUtils.capitalize(name.trim())).eventType.getValue();
    }

    /** An entry as the app stores one: time, note, its groups and the amount for each. */
    protected static Event entry(EventType group, long time, double amount, String note) {
        Event ev = DataAccess.create(Event.FACTORY);
        ev.time.set(time);
        ev.note.set(note);
        ev.eventType.add(group);
        ev.unitTotal.set(group, amount);
        // Without this reset the entry-time cache would keep reporting the times it held before
        // this entry existed.
        EarliestEntryCache.resetEventType(TimelineApplication.getInstance(), group);
        return ev;
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void dismissDialogs() {
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        ShadowLooper.idleMainLooper();
    }

    protected static EditText findEditText(View view) {
        // Depth-first; returns the first EditText it meets, or null if the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** All visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView) sb.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
