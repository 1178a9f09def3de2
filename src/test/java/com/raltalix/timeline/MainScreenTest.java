/*
 * Drives the main group list screen through Robolectric: app start-up and data migration, the
 * new-group dialog, list ordering and sections, group row texts, the tips and rating dialogs, and
 * text shared in from other apps. Each test builds groups and entries in the store with the
 * harness helpers, starts EventTypeListActivity, and reads the screen back through small helpers
 * that flatten the list into a "|"-joined string or pick out one row's views. Launches are checked
 * by popping the next started intent, and dialogs by taking the latest shown one, so asserting in
 * the order actions happen matters.
 */
package com.raltalix.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.store.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MainScreenTest extends AppHarness {
    /**
     * Expected priority listing for the fixture built in mainListOrdersAndHiddenSwitch, with
     * section headers interleaved with group names; the hidden group "Secret" is absent.
     */
    private static final String PRIORITY = "Today|Bravo|Alpha|Tomorrow|Mid|After Tomorrow|Far|Low Priority|Low|Allowed|Some|Not Allowed|None|No Goal|Plain";

    /**
     * Dismisses the dialogs shown on start, such as the first-run tips, so that list and row
     * assertions see the main screen.
     */
    private static EventTypeListActivity main(Intent intent) {
        EventTypeListActivity a = start(EventTypeListActivity.class, intent).get();
        dismissDialogs();
        return a;
    }

    /**
     * "least" or "most" picks the goal direction, and times is the count the goal requires or
     * allows.
     */
    private static EventType goal(String name, String leastOrMost, double times) {
        EventType g = newGroup(name);
        g.goalActive.set(true);
        g.goalLeastOrMost.set(leastOrMost);
        g.goalTimes.set(times);
        return g;
    }

    /**
     * Stores as the day-begin time the clock time hours from now, in minutes after midnight: at
     * 10:30 with hours 6 it is 16:30, stored as 990; Calendar.add wraps past midnight.
     */
    private static void dayBeginsIn(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        TimelineApplication.setDayBegins(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

    private static String global(String key) {
        return DataAccess.get(Global.FACTORY, key).value.get();
    }

    /**
     * Opens the new-group dialog, types the name into its text field and presses the positive
     * button.
     */
    private static void typeNewGroup(Activity a, String name) {
        a.findViewById(R.id.new_event_button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(d.getWindow().getDecorView()).setText(name);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Headers, messages and group names of the main list, in order. */
    private static String list(Activity a) {
        ViewGroup table = a.findViewById(R.id.group_table);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            // A row holds only some of these views, so missing ones are skipped and each present
            // text is joined with "|".
            for (int id : new int[]{R.id.header_text, R.id.message_text, R.id.group_name}) {
                TextView tv = table.getChildAt(i).findViewById(id);
                if (tv != null) sb.append(sb.length() > 0 ? "|" : "").append(tv.getText());
            }
        }
        return sb.toString();
    }

    /**
     * First row whose group name matches exactly; a missing row fails the test.
     */
    private static View row(Activity a, String name) {
        ViewGroup table = a.findViewById(R.id.group_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView tv = table.getChildAt(i).findViewById(R.id.group_name);
            if (tv != null && tv.getText().toString().equals(name)) return table.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Resource id the face drawable was created from, comparable with R.drawable ids.
     */
    private static int face(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.goal_image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Consumes the next started intent, so successive calls check successive launches.
     */
    private static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Idling the main looper runs the work the click posts, such as dismissing or redrawing,
     * before the caller asserts.
     */
    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets an installed app answer ACTION_VIEW of the uri. */
    private static void answer(Application app, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Viewer";
        // Once checkActivities(true) is on, starting an intent with no resolver fails, so only
        // uris registered here can be opened.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** Start: empty store migrated, CREATE_EVENT receiver, "Today" list, tips once; timeline.dat loaded, migrated, alarms set. */
    @Test
    public void startLoadsDataAndOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The application starts before the test, so start-up has already run: no groups yet, data
        // version 4, receiver registered.
        assertEquals(0, DataAccess.getAll(EventType.FACTORY).size());
        assertEquals("4", global("data_version"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.raltalix.timeline.CREATE_EVENT")));

        EventTypeListActivity a = start(EventTypeListActivity.class, null).get();
        assertEquals("Today|Nothing to do today!", list(a));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("1 / " + TipContent.tips.length, ((TextView) tips.findViewById(R.id.tip_number)).getText().toString());
        dismissDialogs();
        // A second start must not show the tips again, so the count of shown dialogs stays
        // unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        start(EventTypeListActivity.class, null);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        EventType g = newGroup("Water");
        g.goalActive.set(true);
        g.goalLeastOrMost.set("least");
        g.goalTimes.set(1.0);
        g.goalNotify.set(true);
        g.goalEvery.set(2);
        g.goalDaysOrHours.set("days");
        // One entry a day ago, for a goal that notifies every 2 days, saved as data version 3 so
        // reloading runs the migration.
        long t = System.currentTimeMillis() - DAY;
        Event ev = DataAccess.create(Event.FACTORY);
        ev.time.set(t);
        ev.eventType.add(g);
        ev.unitTotal.set(g, 1.0);
        DataAccess.get(Global.FACTORY, "data_version").value.set("3");
        TimelineApplication.saveData();
        TimelineApplication.loadData();
        EventType loaded = DataAccess.find(EventName.FACTORY, "Water").eventType.getValue();
        assertEquals(1, loaded.event.size());
        // Migration fills goalEverySeconds from 2 days: 2 × 86400 = 172800 s.
        assertEquals(2 * DAY / 1000, (long) loaded.goalEverySeconds.get());
        assertEquals("4", global("data_version"));
        // The alarm is due 2 days after the last entry, that is one day from now.
        assertEquals(t + 2 * DAY, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs());
    }

    /** New group: trimmed and capitalized; an empty or taken name gets a toast and creates nothing. */
    @Test
    public void newGroupNameRules() {
        EventTypeListActivity a = main(null);
        typeNewGroup(a, "  morning walk ");
        // "  morning walk " is trimmed and each word capitalized, giving "Morning Walk" under the
        // "No Goal" header.
        assertEquals("Today|Nothing to do today!|No Goal|Morning Walk", list(a));
        typeNewGroup(a, "   ");
        assertEquals("Empty Group Name", ShadowToast.getTextOfLatestToast());
        // The duplicate check uses the normalized name, so lowercase input still matches "Morning
        // Walk".
        typeNewGroup(a, "morning walk");
        assertEquals("Group Already Exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataAccess.getAll(EventType.FACTORY).size());
    }

    /**
     * Each single entry leaves its 7-day goal window at now+1h, now+12h and now+40h, which places
     * the groups in different day sections.
     */
    private static void sectionGroups(long now) {
        entry(goal("Alpha", "least", 1), now + HOUR - 7 * DAY, 1, "");
        entry(goal("Mid", "least", 1), now + 12 * HOUR - 7 * DAY, 1, "");
        entry(goal("Far", "least", 1), now + 40 * HOUR - 7 * DAY, 1, "");
    }

    /** Main list: priority sections, alphabetical, by entry time (newest first), and the Hidden/Visible switch. */
    @Test
    public void mainListOrdersAndHiddenSwitch() {
        long now = System.currentTimeMillis();
        // Day begins 6 h from now: Today runs until +6h, Tomorrow +6h to +30h, After Tomorrow +30h
        // to +54h, so Alpha (+1h), Mid (+12h) and Far (+40h) land one per section.
        dayBeginsIn(6);
        sectionGroups(now);
        goal("Bravo", "least", 1);
        goal("Low", "least", 1).goalLowPriority.set(true);
        // Some allows 2 and has 1, so it is under "Allowed"; None allows 1 and has 1, so it is
        // under "Not Allowed".
        entry(goal("Some", "most", 2), now - DAY, 1, "");
        entry(goal("None", "most", 1), now - 2 * DAY, 1, "");
        newGroup("Plain");
        newGroup("Secret").hidden.set(true);

        EventTypeListActivity a = main(null);
        assertEquals(PRIORITY, list(a));
        // The switch lists only hidden groups, and the empty Today section gets its own message.
        a.findViewById(R.id.hidden_button).performClick();
        assertEquals("Hidden", text(a.getWindow().getDecorView(), R.id.hidden_button));
        assertEquals("Today|Nothing (hidden) to do today!|No Goal|Secret", list(a));
        a.findViewById(R.id.hidden_button).performClick();
        assertEquals("Visible", text(a.getWindow().getDecorView(), R.id.hidden_button));

        a.findViewById(R.id.order_alphabetic_button).performClick();
        assertEquals("Alphabetical|Alpha|Bravo|Far|Low|Mid|None|Plain|Some", list(a));
        a.findViewById(R.id.order_entry_time_button).performClick();
        // Newest entry first: Some (1 day), None (2 days), then Far, Mid, Alpha (7 days minus 40h,
        // 12h, 1h); groups without entries follow in an order not checked, hence startsWith.
        assertTrue(list(a), list(a).startsWith("By Entry Time|Some|None|Far|Mid|Alpha|"));
        a.findViewById(R.id.order_priority_button).performClick();
        assertEquals(PRIORITY, list(a));
    }

    /** classifyGroup: Today/Tomorrow/After Tomorrow follow the last transition and the time the day begins. */
    @Test
    public void dayBeginsMovesGroupsBetweenDays() {
        sectionGroups(System.currentTimeMillis());
        dayBeginsIn(6);
        assertEquals("Today|Alpha|Tomorrow|Mid|After Tomorrow|Far", list(main(null)));
        // With the day beginning 18 h from now, Mid's +12h is still today and Far's +40h falls in
        // the day from +18h to +42h, so After Tomorrow disappears.
        dayBeginsIn(18);
        assertEquals("Today|Alpha|Mid|Tomorrow|Far", list(main(null)));
    }

    /** Row: face, Met/Unmet, required/allowed, score, days, last entered; taps open group, new entry, goal info. */
    @Test
    public void groupRowShowsGoalStateAndOpensScreens() {
        long now = System.currentTimeMillis();
        EventType read = goal("Read", "least", 1);
        entry(read, now - 2 * DAY, 1, "");
        entry(goal("Run", "least", 2), now - 3 * DAY, 1, "");
        entry(goal("Snack", "most", 3), now - DAY, 1, "");
        newGroup("Plain");
        EventTypeListActivity a = main(null);

        View r = row(a, "Read");
        assertEquals(R.drawable.happy, face(r));
        // One entry 2 days ago meets "at least 1" in the 7-day window, which it leaves 5 days from
        // now.
        assertEquals("Met 2.0 days ago\n1 times required in 5.0 days\nLast entered 2.0 days ago", text(r, R.id.group_info));
        assertEquals("100.0%", text(r, R.id.goal_score));
        assertEquals("7 days", text(r, R.id.goal_score_time));
        View run = row(a, "Run");
        assertEquals(R.drawable.sad, face(run));
        // Run needs 2 and has 1, so one more is required now and both are required once the entry
        // leaves the window in 7 − 3 = 4 days.
        assertEquals("Unmet 3.0 days ago\n1 times required\n2 times required in 4.0 days\nLast entered 3.0 days ago", text(run, R.id.group_info));
        assertEquals("0.0%", text(run, R.id.goal_score));
        assertEquals("3 days", text(run, R.id.goal_score_time));
        View snack = row(a, "Snack");
        assertEquals(R.drawable.happy, face(snack));
        // Snack allows 3 and has used 1, leaving 2; the window clears in 7 − 1 = 6 days.
        assertEquals("Met 1.0 days ago\n2 times allowed\n3 times allowed in 6.0 days\nLast entered 1.0 days ago", text(snack, R.id.group_info));
        View plain = row(a, "Plain");
        assertNull(((ImageView) plain.findViewById(R.id.goal_image)).getDrawable());
        // A group without a goal shows no face, and its goal area is invisible rather than gone.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.goal_layout).getVisibility());

        // Each of the three tap targets launches its own screen with the group id as the
        // "event_type" extra.
        r.performClick();
        assertEquals(read.getId(), started(a, EventListActivity.class).getIntExtra("event_type", -1));
        r.findViewById(R.id.add_button).performClick();
        assertEquals(read.getId(), started(a, EventActivity.class).getIntExtra("event_type", -1));
        r.findViewById(R.id.goal_layout).performClick();
        assertEquals(read.getId(), started(a, GoalInfoActivity.class).getIntExtra("event_type", -1));
    }

    /** At-most rows: a headroom of 0 reads "No … allowed"; over the limit reads "too many" and "Met in". */
    @Test
    public void atMostRowTexts() {
        long now = System.currentTimeMillis();
        entry(goal("None", "most", 1), now - 2 * DAY, 1, "");
        EventType over = goal("Over", "most", 1);
        entry(over, now - 2 * DAY, 1, "");
        entry(over, now - DAY, 1, "");
        EventTypeListActivity a = main(null);
        // None has used its single allowance, so the headroom of 0 is worded "No times allowed".
        assertEquals("Met 2.0 days ago\nNo times allowed\n1 times allowed in 5.0 days\nLast entered 2.0 days ago", text(row(a, "None"), R.id.group_info));
        View r = row(a, "Over");
        assertEquals(R.drawable.sad, face(r));
        // Two entries against a limit of 1 is one too many; the goal is met again when the older
        // entry leaves the window in 7 − 2 = 5 days.
        assertEquals("Unmet 1.0 days ago\n1 times too many\n1 times allowed in 6.0 days\nMet in 5.0 days\nLast entered 1.0 days ago", text(r, R.id.group_info));
    }

    /** Tips dialog: first, previous, next, last, close; the place is kept when it opens again. */
    @Test
    public void tipsDialogNavigatesAndKeepsPlace() {
        // Started without main() so the tips dialog stays open to be driven.
        EventTypeListActivity a = start(EventTypeListActivity.class, null).get();
        Dialog d = ShadowDialog.getLatestDialog();
        int n = TipContent.tips.length;
        tap(d, R.id.next_button);
        tap(d, R.id.next_button);
        assertEquals("3 / " + n, text(d.getWindow().getDecorView(), R.id.tip_number));
        tap(d, R.id.previous_button);
        assertEquals("2 / " + n, text(d.getWindow().getDecorView(), R.id.tip_number));
        tap(d, R.id.last_button);
        assertEquals(n + " / " + n, text(d.getWindow().getDecorView(), R.id.tip_number));
        assertFalse(d.findViewById(R.id.next_button).isEnabled());
        tap(d, R.id.first_button);
        assertEquals("1 / " + n, text(d.getWindow().getDecorView(), R.id.tip_number));
        assertFalse(d.findViewById(R.id.previous_button).isEnabled());
        tap(d, R.id.next_button);
        tap(d, R.id.close_button);
        assertFalse(d.isShowing());
        // After moving to tip 2 and closing, the stored value is "1", the zero-based index of the
        // tip shown.
        assertEquals("1", global("tip_number"));

        shadowOf(a).clickMenuItem(R.id.show_tips);
        ShadowLooper.idleMainLooper();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != d && again.isShowing());
        // Opening from the menu resumes at tip 2, whose title comes from tips[1].
        assertEquals("2 / " + n, text(again.getWindow().getDecorView(), R.id.tip_number));
        assertEquals(TipContent.tips[1].title, text(again.getWindow().getDecorView(), R.id.header_title));
    }

    /** Rating: asked once the store holds 100 entries; Ok opens the web page without a store app, else the market page. */
    @Test
    public void ratingRequestOpensStoreOrWebPage() {
        EventType g = newGroup("Walk");
        long now = System.currentTimeMillis();
        // 99 entries, one below the threshold, so starting the screen leaves the rating flag
        // empty.
        for (int i = 0; i < 99; i++) entry(g, now - i * HOUR, 1, "");
        main(null);
        assertEquals("", global("asked_for_rating"));
        entry(g, now - 100 * HOUR, 1, "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        answer(app, "http://play.google.com/store/apps/details?id=com.raltalix.timeline");

        EventTypeListActivity a = start(EventTypeListActivity.class, null).get();
        ShadowLooper.idleMainLooper();
        assertEquals("yes", global("asked_for_rating"));
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d, R.id.ok_button);
        assertFalse(d.isShowing());
        // With only the web page resolvable, Ok opens it.
        assertEquals("http://play.google.com/store/apps/details?id=com.raltalix.timeline", shadowOf(a).getNextStartedActivity().getDataString());

        // Once the market uri resolves too, Ok opens that page instead.
        answer(app, "market://details?id=com.raltalix.timeline");
        // Shown directly, because the flag is already "yes" and a start would not ask again.
        new RatingDialogFragment().show(a.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog(), R.id.ok_button);
        assertEquals("market://details?id=com.raltalix.timeline", shadowOf(a).getNextStartedActivity().getDataString());

        // A further start shows no new dialog once the rating has been asked for.
        int shown = ShadowDialog.getShownDialogs().size();
        start(EventTypeListActivity.class, null);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Shared text: "Select Group"; a row (or a group made now) opens a new entry with "subject:\n\ntext", saved as its note. */
    @Test
    public void sharedTextBecomesNoteOfNewEntry() {
        EventType g = newGroup("Reading");
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Chapter 3").putExtra(Intent.EXTRA_SUBJECT, "Book");
        EventTypeListActivity a = start(EventTypeListActivity.class, send).get();
        // A share intent makes the screen ask the user to pick a group.
        assertEquals("Select Group", ShadowToast.getTextOfLatestToast());
        row(a, "Reading").performClick();
        Intent edit = started(a, EventActivity.class);
        assertEquals(g.getId(), edit.getIntExtra("event_type", -1));
        // The note joins the subject and text as "subject:\n\ntext".
        assertEquals("Book:\n\nChapter 3", edit.getStringExtra("note"));
        // The main screen finishes once it has handed the shared text to the entry screen.
        assertTrue(a.isFinishing());

        start(EventActivity.class, edit).get().findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Saved to Timeline", ShadowToast.getTextOfLatestToast());
        assertEquals(1, g.event.size());
        assertEquals("Book:\n\nChapter 3", g.event.all().toSet().iterator().next().note.get());

        // Without a subject the note is the shared text alone.
        a = main(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Chapter 4"));
        typeNewGroup(a, "notes");
        edit = started(a, EventActivity.class);
        assertEquals("Chapter 4", edit.getStringExtra("note"));
        // Creating a group during a share opens an entry for the new group, named "Notes" after
        // capitalization.
        assertEquals(DataAccess.find(EventName.FACTORY, "Notes").eventType.getValue().getId(), edit.getIntExtra("event_type", -1));
    }
}
