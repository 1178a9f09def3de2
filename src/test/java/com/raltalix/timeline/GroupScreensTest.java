/*
 * Drives the real screens in Robolectric: the entry editor, the group list, group settings and
 * goal info. Each is started with a group id and worked through its buttons, dialogs and list
 * rows. Each is then checked both by what it shows and by what the store holds afterwards. fresh
 * re-reads stored values. next pulls launched intents off the application's queue, so a test can
 * start that screen itself. The click helpers idle the main looper, so dialogs and posted updates
 * exist before the next lookup.
 */
package com.raltalix.timeline;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class GroupScreensTest extends AppHarness {

    /**
     * Every screen here takes the group id under "event_type", the key EventListActivity reads and
     * passes on.
     */
    private static Intent in(Class<?> screen, EventType group) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event_type", group.getId());
    }

    private static EventType fresh(EventType group) {
        return DataAccess.find(EventType.FACTORY, group.getId());
    }

    /**
     * Idles first, so a dialog opened by a posted action is already showing.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the latest dialog's input and presses its positive button. */
    private static void answer(String value) {
        AlertDialog d = latest();
        findEditText(d.getWindow().getDecorView()).setText(value);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void yes() {
        click(latest(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * item is a zero-based row of the latest dialog's list.
     */
    private static void pick(int item) {
        shadowOf(latest()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** Next started activity of the given screen, skipping others (e.g. the list a long pause opens). */
    private static Intent next(Class<?> screen) {
        // Drains the started-activity queue up to the first match, discarding intents for other
        // screens; returns null once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /**
     * Depth-first search by exact text; returns the first hit.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static Event only(EventType group, String note) {
        // Reads through fresh, so an entry deleted by a screen no longer matches; returns null
        // when no note is equal.
        for (Event e : fresh(group).event.all().toSet()) if (e.note.get().equals(note)) return e;
        return null;
    }

    /** A new entry with note, amount, a second group, date and time, the goal preview and the past/future checks. */
    @Test
    public void newEntry() {
        EventType read = newGroup("reading"), sport = newGroup("sport");
        read.goalActive.set(true);
        read.goalLeastOrMost.set("least");
        read.goalTimes.set(2.0);
        long now = System.currentTimeMillis();
        entry(read, now - 2 * DAY, 1, "read novel");
        // One entry of 1 toward a goal of 2, so the editor shows the goal preview with its before
        // and after scores.
        EventActivity a = start(EventActivity.class, in(EventActivity.class, read)).get();
        assertEquals(VISIBLE, a.findViewById(R.id.goal_change_layout).getVisibility());
        assertEquals("0.0%", text(a, R.id.from_goal_score_text));
        assertEquals("71.4%", text(a, R.id.to_goal_score_text));

        ((EditText) a.findViewById(R.id.note_text)).setText("nov");
        // "nov" is part of "read novel", the only stored note, so one suggestion shows. "evening
        // run" matches nothing and hides the card.
        ListView similar = a.findViewById(R.id.similar_list);
        assertEquals(VISIBLE, a.findViewById(R.id.similar_list_card).getVisibility());
        assertEquals(1, similar.getAdapter().getCount());
        assertEquals("read novel", texts(similar.getAdapter().getView(0, null, similar)).trim());
        ((EditText) a.findViewById(R.id.note_text)).setText("evening run");
        assertEquals(GONE, a.findViewById(R.id.similar_list_card).getVisibility());

        tap(a, R.id.units_button);
        answer("2.5");
        assertEquals("2.5 Times", text(a, R.id.units_button));
        // Raising the amount to 2.5 raises the preview's after score.
        assertEquals("77.8%", text(a, R.id.to_goal_score_text));

        tap(a, R.id.group_button);
        View groups = latest().getWindow().getDecorView();
        byText(groups, "Sport").performClick();
        groups.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        String rows = texts(a.findViewById(R.id.group_list));
        // Sport shows 1 Times beside Reading's 2.5.
        assertTrue(rows, rows.startsWith("Reading\n2.5 Times\n") && rows.contains("Sport\n1 Times\n"));
        // With a second group selected, the goal preview is hidden.
        assertEquals(GONE, a.findViewById(R.id.goal_change_layout).getVisibility());

        // The pickers set a time 40 minutes ago. They carry no seconds, so the prompt may say 40
        // or 41.
        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(now - 40 * 60_000L);
        tap(a, R.id.date_button);
        ((DatePickerDialog) latest()).updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        yes();
        tap(a, R.id.time_button);
        ((TimePickerDialog) latest()).updateTime(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        yes();
        tap(a, R.id.save_button);
        assertTrue(shadowOf(latest()).getMessage().toString().matches("Entry time is 4[01] minutes in the past.*"));
        // Nothing is saved until the past-time question is confirmed.
        assertNull(only(read, "evening run"));
        yes();
        assertTrue(a.isFinishing());
        Event saved = only(read, "evening run");
        // Compared in whole minutes, since the pickers do not set seconds.
        assertEquals(past.getTimeInMillis() / 60_000L, saved.time.get() / 60_000L);
        assertEquals(2.5, saved.unitTotal.getValue(fresh(read)), 0);
        assertEquals(1.0, saved.unitTotal.getValue(fresh(sport)), 0);
        // Saving with two groups links the entry to Sport as well.
        assertEquals(1, fresh(sport).event.size());

        EventActivity b = start(EventActivity.class, in(EventActivity.class, read)).get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tap(b, R.id.date_button);
        ((DatePickerDialog) latest()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        yes();
        tap(b, R.id.save_button);
        // A date tomorrow is refused with a toast. The editor stays open, and Reading still has
        // just its two entries.
        assertEquals("Event time cannot be in the future.", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        assertEquals(2, fresh(read).event.size());
    }

    /** The group screen lists entries newest first; edit, add, settings and goal buttons. */
    @Test
    public void groupScreen() {
        EventType g = newGroup("water");
        long now = System.currentTimeMillis();
        // Entries 3, 2 and 1 hours old, so the list shows them in reverse insertion order.
        entry(g, now - 3 * HOUR, 1, "first");
        Event mid = entry(g, now - 2 * HOUR, 2, "second");
        entry(g, now - HOUR, 3.5, "third");
        ActivityController<EventListActivity> c = start(EventListActivity.class, in(EventListActivity.class, g));
        EventListActivity list = c.get();
        ViewGroup rows = list.findViewById(R.id.event_list);
        assertEquals(3, rows.getChildCount());
        // formatDecimal prints 2.0 as "2" but keeps 3.5.
        String[] notes = {"third", "second", "first"}, amounts = {"3.5 Times", "2 Times", "1 Times"};
        for (int i = 0; i < 3; i++) {
            assertEquals(notes[i], ((TextView) rows.getChildAt(i).findViewById(R.id.note_text)).getText().toString());
            assertEquals(amounts[i], ((TextView) rows.getChildAt(i).findViewById(R.id.amount_text)).getText().toString());
        }
        // The top row is 1 hour old; its text starts with the age, followed by the gap to the row
        // below.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.info_text)).getText().toString().startsWith("1.0 hours ago"));

        rows.getChildAt(1).performClick();
        Intent edit = next(EventActivity.class);
        assertEquals(g.getId(), edit.getIntExtra("event_type", 0));
        assertEquals(mid.getId(), edit.getIntExtra("event", 0));
        // The list is paused before the editor starts and resumed after it closes, as on a device,
        // so onResumeExtra rebuilds the rows.
        c.pause();
        ActivityController<EventActivity> e = start(EventActivity.class, edit);
        ((EditText) e.get().findViewById(R.id.note_text)).setText("second, edited");
        tap(e.get(), R.id.save_button);
        e.pause().stop().destroy();
        c.resume();
        rows = list.findViewById(R.id.event_list);
        assertEquals("second, edited", ((TextView) rows.getChildAt(1).findViewById(R.id.note_text)).getText().toString());

        tap(list, R.id.add_button);
        Intent add = next(EventActivity.class);
        // The add button sends no entry id, so the editor creates a new entry.
        assertFalse(add.hasExtra("event"));
        c.pause();
        e = start(EventActivity.class, add);
        ((EditText) e.get().findViewById(R.id.note_text)).setText("fourth");
        tap(e.get(), R.id.save_button);
        e.pause().stop().destroy();
        c.resume();
        assertEquals(4, rows.getChildCount());
        // The new entry, timed now, lands on top.
        assertEquals("fourth", ((TextView) rows.getChildAt(0).findViewById(R.id.note_text)).getText().toString());

        tap(list, R.id.settings_button);
        Intent settings = next(EventTypeSettingsActivity.class);
        assertEquals(g.getId(), settings.getIntExtra("event_type", 0));
        // Hidden while the group's goal is off.
        assertEquals(GONE, list.findViewById(R.id.goal_button).getVisibility());
        c.pause();
        ActivityController<EventTypeSettingsActivity> s = start(EventTypeSettingsActivity.class, settings);
        tap(s.get(), R.id.goal_active_checkbox);
        s.pause().stop().destroy();
        c.resume();
        // Visible only after resume, because onResumeExtra fetches the group again and reads
        // goalActive anew.
        assertEquals(VISIBLE, list.findViewById(R.id.goal_button).getVisibility());
        tap(list, R.id.goal_button);
        GoalInfoActivity info = start(GoalInfoActivity.class, next(GoalInfoActivity.class)).get();
        String figures = text(info, R.id.detailed_info_text);
        // 7.5 is 1 + 2 + 3.5 plus the fourth entry's unchanged 1; 6.5 over fits a goal of 1.
        assertTrue(figures, figures.startsWith("7.5 Times In The Last 1 Week\n6.5 Times Over\n"));
        fresh(g).showGoalButton.set(false);
        // showGoalButton off hides the button even with the goal active.
        c.pause().resume();
        assertEquals(GONE, list.findViewById(R.id.goal_button).getVisibility());
    }

    /** At Most, a new name and the unit "Pages" show at once, after reopening and after a restart. */
    @Test
    public void settingsChoicesShowAndStay() {
        EventType g = newGroup("books");
        ActivityController<EventTypeSettingsActivity> c = start(EventTypeSettingsActivity.class, in(EventTypeSettingsActivity.class, g));
        EventTypeSettingsActivity s = c.get();
        tap(s, R.id.least_or_most_button);
        // Item 1 is At Most.
        pick(1);
        tap(s, R.id.rename_event_type);
        answer("Novels");
        tap(s, R.id.unit_name_button);
        answer("Pages");
        // Round 0 checks the open screen and round 1 a reopened one. Round 2 checks one opened
        // after the store was reset and reloaded at the end of round 1.
        for (int round = 0; round < 3; round++) {
            assertEquals("At Most", text(s, R.id.least_or_most_button));
            assertTrue(s.getTitle().toString().startsWith("Novels"));
            assertEquals("Pages", text(s, R.id.unit_name_button));
            // The times button already uses the new unit name.
            assertEquals("1 Pages", text(s, R.id.times_button));
            EventType stored = fresh(g);
            assertEquals("most", stored.goalLeastOrMost.get());
            assertEquals("Novels", stored.name.get());
            assertEquals("Pages", stored.unitName.get());
            c.pause().stop().destroy();
            if (round == 1) {
                DataAccess.reset();
                TimelineApplication.loadData();
            }
            c = start(EventTypeSettingsActivity.class, in(EventTypeSettingsActivity.class, g));
            s = c.get();
        }
        tap(s, R.id.every_button);
        // Recreating with the interval dialog open must leave no fragment under the empty tag.
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(c.get().getFragmentManager().findFragmentByTag(""));
    }

    /** Each goal, notification, unit and group control stores its choice and shows it. */
    @Test
    public void settingsControls() {
        EventType g = newGroup("run"), other = newGroup("walk");
        // The entry also belongs to "walk" with 3, so unit conversion below can be shown not to
        // touch the other group.
        Event e = entry(g, System.currentTimeMillis() - HOUR, 2.5, "x");
        e.eventType.add(other);
        e.unitTotal.set(other, 3);
        EventTypeSettingsActivity s = start(EventTypeSettingsActivity.class, in(EventTypeSettingsActivity.class, g)).get();
        // Notification options stay hidden until the goal is active.
        assertEquals(GONE, s.findViewById(R.id.notify_checkbox).getVisibility());
        tap(s, R.id.goal_active_checkbox);
        assertTrue(fresh(g).goalActive.get());
        assertEquals(VISIBLE, s.findViewById(R.id.notify_hours_button).getVisibility());
        tap(s, R.id.times_button);
        answer("3");
        assertEquals("3 Times", text(s, R.id.times_button));
        tap(s, R.id.every_button);
        interval("", R.id.days_button);
        // An empty amount is refused with a toast.
        assertEquals("Value not valid.", ShadowToast.getTextOfLatestToast());
        interval("2", R.id.days_button);
        assertEquals("Every 2 Days", text(s, R.id.every_button));
        // 2 days are stored as seconds: 2 × 86,400 = 172,800.
        assertEquals(2 * 86400L, fresh(g).goalEverySeconds.get());

        tap(s, R.id.notify_hours_button);
        // Item 1 chooses hours before; 2 hours are stored as 7200 s.
        pick(1);
        interval("2", R.id.hours_button);
        assertEquals("2 Hours Before Goal is Unmet", text(s, R.id.notify_hours_button));
        assertEquals(7200L, fresh(g).goalNotifySecondsBefore.get());
        tap(s, R.id.notify_hours_button);
        pick(2);
        ((TimePickerDialog) latest()).updateTime(21, 30);
        yes();
        assertEquals("9:30 PM", text(s, R.id.notify_hours_button));
        // 21:30 is stored as minutes after midnight, 21 × 60 + 30 = 1290, and shown in 12-hour
        // form.
        assertEquals(1290, fresh(g).goalNotifyTimeOfDay.get());
        assertEquals("time_of_day", fresh(g).goalNotifyTimeMethod.get());

        tap(s, R.id.count_partially_met_goal);
        tap(s, R.id.low_priority_checkbox);
        tap(s, R.id.forgive_lateness_checkbox);
        tap(s, R.id.persist_notification_while_unmet);
        EventType st = fresh(g);
        // Each of the four checkboxes, ticked once, is stored as true.
        assertTrue(st.countPartiallyMetGoal.get() && st.goalLowPriority.get() && st.forgiveLateness.get() && st.persistNotification.get());
        tap(s, R.id.forgive_lateness_button);
        pick(1);
        interval("30", R.id.minutes_button);
        assertEquals("By 30 Minutes", text(s, R.id.forgive_lateness_button));
        assertEquals("by_interval", fresh(g).forgiveLatenessType.get());
        tap(s, R.id.goal_start_button);
        // Item 1 asks for a day count; item 0 below goes back to starting from the first entry.
        pick(1);
        answer("10");
        assertEquals("For Last 10 Days", text(s, R.id.goal_start_button));
        tap(s, R.id.goal_start_button);
        pick(0);
        assertEquals("From First Entry", text(s, R.id.goal_start_button));
        assertEquals("first_entry", fresh(g).goalStart.get());

        tap(s, R.id.notify_checkbox);
        assertFalse(fresh(g).goalNotify.get());
        // Turning notifications off hides the persist option.
        assertEquals(GONE, s.findViewById(R.id.persist_notification_while_unmet).getVisibility());
        tap(s, R.id.least_or_most_button);
        pick(1);
        assertEquals("seconds_before", fresh(g).goalNotifyTimeMethod.get());
        assertFalse(fresh(g).persistNotification.get());
        // Switching to at most resets the notify method to seconds_before, clears
        // persistNotification and hides the notify-hours button.
        assertEquals(GONE, s.findViewById(R.id.notify_hours_button).getVisibility());

        tap(s, R.id.default_units_button);
        answer("2");
        assertEquals("2 Times", text(s, R.id.default_units_button));
        assertEquals(2.0, fresh(g).defaultUnits.get(), 0);
        // which 1 divides and 0 multiplies, as the toasts show; a zero factor is refused either
        // way and the amount stays 2.5.
        for (int which = 1; which >= 0; which--) {
            tap(s, R.id.convert_units_button);
            pick(which);
            answer("0");
            assertEquals(which == 0 ? "Cannot multiply by zero." : "Cannot divide by zero.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2.5, e.unitTotal.getValue(fresh(g)), 0);
        tap(s, R.id.convert_units_button);
        pick(0);
        answer("4");
        yes();
        assertEquals(10, e.unitTotal.getValue(fresh(g)), 0);
        // Multiplying by 4 turns 2.5 into 10 for this group only; walk keeps 3.
        assertEquals(3, e.unitTotal.getValue(fresh(other)), 0);
        tap(s, R.id.convert_units_button);
        pick(1);
        answer("5");
        yes();
        // Dividing by 5 turns 10 into 2.
        assertEquals(2, e.unitTotal.getValue(fresh(g)), 0);

        tap(s, R.id.hide_event_type);
        assertEquals("Unhide", text(s, R.id.hide_event_type));
        assertTrue(fresh(g).hidden.get());
        tap(s, R.id.hide_event_type);
        assertEquals("Hide", text(s, R.id.hide_event_type));
        assertFalse(fresh(g).hidden.get());
        tap(s, R.id.suggest_notes);
        assertTrue(fresh(g).dontSuggestNotes.get());
        tap(s, R.id.show_goal_checkbox);
        assertFalse(fresh(g).showGoalButton.get());
        assertFalse(fresh(g).goalActive.get());
        // Unticking show goal also turns the goal off and hides its settings card.
        assertEquals(GONE, s.findViewById(R.id.goal_settings_card).getVisibility());
    }

    /**
     * Fills the interval dialog's number field, picks its unit button and presses OK.
     */
    private static void interval(String amount, int unit) {
        View v = latest().getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.number_edit)).setText(amount);
        v.findViewById(unit).performClick();
        v.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Automatic deletion set on the settings screen, older than N days, all entries, then the group. */
    @Test
    public void deleting() {
        EventType g = newGroup("tea"), o = newGroup("coffee");
        long now = System.currentTimeMillis();
        entry(g, now - 40 * DAY, 1, "old");
        entry(g, now - 10 * DAY, 1, "recent");
        ActivityController<EventTypeSettingsActivity> c = start(EventTypeSettingsActivity.class, in(EventTypeSettingsActivity.class, g));
        EventTypeSettingsActivity s = c.get();
        tap(s, R.id.delete_days_button);
        answer("99999999999");
        // An oversized day count is refused with a toast; the next answer goes to whichever dialog
        // is latest then.
        assertEquals("Value not valid.", ShadowToast.getTextOfLatestToast());
        answer("30");
        assertEquals("30 Days", text(s, R.id.delete_days_button));
        tap(s, R.id.delete_older_entries_checkbox);
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        // Declining the confirmation leaves both the checkbox and the stored flag off.
        assertFalse(((CheckBox) s.findViewById(R.id.delete_older_entries_checkbox)).isChecked());
        assertFalse(fresh(g).deleteOlderEntries.get());
        tap(s, R.id.delete_older_entries_checkbox);
        yes();
        assertTrue(fresh(g).deleteOlderEntries.get());
        c.pause();
        EventListActivity list = start(EventListActivity.class, in(EventListActivity.class, g)).get();
        // Opening the list runs the pruning in onCreate: the 40-day entry is past the 30-day
        // limit, while the 10-day one is kept.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.event_list)).getChildCount());
        assertNull(only(g, "old"));
        assertNotNull(only(g, "recent"));

        entry(g, now - 5 * DAY, 1, "five");
        entry(g, now - HOUR, 1, "hour");
        c.resume();
        tap(s, R.id.delete_button);
        assertEquals(VISIBLE, s.findViewById(R.id.delete_layout).getVisibility());
        tap(s, R.id.delete_older_than);
        answer("2");
        yes();
        // Older than 2 days removes the 10-day and 5-day entries and keeps the 1-hour one.
        assertEquals("2 Entries Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fresh(g).event.size());
        assertNotNull(only(g, "hour"));
        tap(s, R.id.delete_button);
        tap(s, R.id.delete_all_entries);
        yes();
        assertEquals("1 Entries Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, fresh(g).event.size());

        Event shared = entry(g, now - HOUR, 1, "shared"), solo = entry(g, now - HOUR, 1, "solo");
        shared.eventType.add(o);
        // No started intent is for Void, so this only empties the queue before the group is
        // deleted.
        next(Void.class);
        tap(s, R.id.delete_button);
        tap(s, R.id.delete_event_type);
        yes();
        assertTrue(fresh(g).isNull());
        assertTrue(solo.isNull());
        assertFalse(shared.isNull());
        // Deleting the group deletes its own entries but only unlinks an entry it shares with
        // another group.
        assertEquals(1, shared.eventType.size());
        // The group list is opened with CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(EventTypeListActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Goal info shows totals, last changes, met/unmet times, upcoming changes and its two buttons. */
    @Test
    public void goalInfo() {
        EventType g = newGroup("gym");
        g.goalActive.set(true);
        g.goalLeastOrMost.set("least");
        g.goalTimes.set(2.0);
        g.goalStart.set("last_days");
        g.goalStartLastDays.set(30);
        long now = System.currentTimeMillis();
        entry(g, now - 3 * DAY, 1, "a");
        entry(g, now - DAY, 1, "b");
        GoalInfoActivity a = start(GoalInfoActivity.class, in(GoalInfoActivity.class, g)).get();
        String info = text(a, R.id.detailed_info_text);
        // Entries of 1 three days and one day ago, against 2 per week: met since the second entry,
        // unmet for the two days between them.
        assertTrue(info, info.startsWith("2 Times In The Last 1 Week\nNo Times Required\nMet 1.0 Days Ago\nUnmet 2.0 Days Before That\n"));
        // The 5 met days run from the second entry to the first entry's expiry in 4 days. With the
        // 2 unmet days that makes 7, so 71.4% and 28.6%.
        assertTrue(info, info.endsWith("Last 30 Days:\nMet For 5.0 Days (71.4%) Total\nUnmet For 2.0 Days (28.6%) Total\n\n"
                + "All Time:\nMet For 5.0 Days (71.4%) Total\nUnmet For 2.0 Days (28.6%) Total"));
        String changes = texts(a.findViewById(R.id.change_list));
        // Upcoming: the first entry leaves in 4 days and the second in 6, raising what is required
        // to 1 and then 2.
        assertTrue(changes, changes.matches("(?s).*\nIn 4.0 Days\nGym\n1 Times Required\n.*\nIn 6.0 Days\nGym\n2 Times Required\n"));
        assertEquals("2 Entries Total", text(a, R.id.event_list_button));
        tap(a, R.id.event_list_button);
        assertEquals(g.getId(), next(EventListActivity.class).getIntExtra("event_type", 0));
        // The entries button opens the group list and closes goal info.
        assertTrue(a.isFinishing());
        a = start(GoalInfoActivity.class, in(GoalInfoActivity.class, g)).get();
        tap(a, R.id.settings_button);
        assertEquals(g.getId(), next(EventTypeSettingsActivity.class).getIntExtra("event_type", 0));
    }

    /** Editing an entry: its groups are preselected, the own group cannot be unticked, a deselected group is removed on save, no past-time question. */
    @Test
    public void editEntryRemovesDeselectedGroup() {
        EventType a = newGroup("alpha"), b = newGroup("beta");
        Event e = entry(a, System.currentTimeMillis() - 3 * HOUR, 2, "both");
        e.eventType.add(b);
        e.unitTotal.set(b, 3);
        EventActivity act = start(EventActivity.class, in(EventActivity.class, a).putExtra("event", e.getId())).get();
        assertEquals("Save Changes", text(act, R.id.save_button));
        assertEquals(GONE, act.findViewById(R.id.goal_change_layout).getVisibility());
        assertEquals(GONE, act.findViewById(R.id.similar_list_card).getVisibility());
        tap(act, R.id.group_button);
        View groups = latest().getWindow().getDecorView();
        // The entry's own group is shown but disabled; its other group starts ticked.
        assertFalse(byText(groups, "Alpha").isEnabled());
        assertTrue(((CheckBox) byText(groups, "Beta")).isChecked());
        byText(groups, "Beta").performClick();
        groups.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // Lines ending in "+" are dropped before comparing, leaving only Alpha with its 2.
        assertEquals("Alpha\n2 Times\n", texts(act.findViewById(R.id.group_list)).replaceAll("\\+\n", ""));
        tap(act, R.id.close_button);
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("You have unsaved changes"));
        // Declining the unsaved-changes prompt keeps the editor open.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(act.isFinishing());
        tap(act, R.id.save_button);
        // Saving an existing 3-hour-old entry finishes at once, with no past-time question.
        assertTrue(act.isFinishing());
        assertEquals(a, e.eventType.all().toSet().iterator().next());
        assertEquals(1, e.eventType.size());
        // Beta lost its only entry; Alpha keeps the amount 2.
        assertEquals(0, fresh(b).event.size());
        assertEquals(2, e.unitTotal.getValue(fresh(a)), 0);

        act = start(EventActivity.class, in(EventActivity.class, a).putExtra("event", e.getId())).get();
        tap(act, R.id.units_button);
        answer(".");
        // A lone "." is not a number and is refused.
        assertEquals("Value not valid.", ShadowToast.getTextOfLatestToast());
        answer("4");
        act.onBackPressed();
        // Going back with a changed amount also asks about unsaved changes.
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("You have unsaved changes"));
        assertFalse(act.isFinishing());
    }

    /** Suggestions: every typed word, any case; an equal note excluded; distinct notes, newest three; a tap fills note and amounts. */
    @Test
    public void noteSuggestions() {
        EventType tea = newGroup("tea"), milk = newGroup("milk");
        long now = System.currentTimeMillis();
        String[] notes = {"Tea", "green tea", "green tea", "black tea", "mint tea", "iced tea"};
        Event newest = null;
        for (int i = 0; i < notes.length; i++) {
            // Notes are 1 to 6 hours old in array order, with amounts 1 to 6; index 1, the newer
            // "green tea", has amount 2.
            Event e = entry(tea, now - (i + 1) * HOUR, 1 + i, notes[i]);
            if (i == 1) newest = e;
        }
        newest.eventType.add(milk);
        newest.unitTotal.set(milk, 4);
        EventActivity a = start(EventActivity.class, in(EventActivity.class, tea)).get();
        EditText note = a.findViewById(R.id.note_text);
        ListView list = a.findViewById(R.id.similar_list);
        note.setText("TEA");
        // "TEA" matches every note regardless of case. "Tea" equals the typed text and is left
        // out, and "green tea" appears once. Only the newest three remain, so "iced tea" is cut.
        assertEquals("green tea\nblack tea\nmint tea\n", suggestions(list));
        note.setText("tea Green");
        // Every typed word must appear, in any order.
        assertEquals("green tea\n", suggestions(list));
        note.setText("coffee");
        assertEquals(GONE, a.findViewById(R.id.similar_list_card).getVisibility());
        note.setText("green");
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("green tea", note.getText().toString());
        assertEquals(GONE, a.findViewById(R.id.similar_list_card).getVisibility());
        // Tapping a suggestion copies the note plus the groups and amounts of its newest entry:
        // Milk 4 and Tea 2.
        assertEquals("Milk\n4 Times\nTea\n2 Times\n", texts(a.findViewById(R.id.group_list)).replaceAll("\\+\n", ""));
        tea.dontSuggestNotes.set(true);
        a = start(EventActivity.class, in(EventActivity.class, tea)).get();
        ((EditText) a.findViewById(R.id.note_text)).setText("TEA");
        // dontSuggestNotes on the group turns suggestions off entirely.
        assertEquals(GONE, a.findViewById(R.id.similar_list_card).getVisibility());
    }

    private static String suggestions(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Concatenates the texts of every adapter row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }
}
