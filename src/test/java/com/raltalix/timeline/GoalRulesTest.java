/*
 * Exercises GoalProgress and EarliestEntryCache on groups built directly in the store. It checks
 * timelines of running totals, goal evaluation, both kinds of lateness forgiveness, met and unmet
 * durations, and clipped windows. goal and setGoal write the goal fields, then invalidate
 * GoalProgress's cache for the group before any build or evaluation reads it.
 */
package com.raltalix.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltalix.timeline.GoalProgress.GoalEvaluation;
import com.raltalix.timeline.GoalProgress.GoalState;
import com.raltalix.timeline.GoalProgress.ProgressResult;
import com.raltalix.timeline.GoalProgress.TimelineEntry;
import com.raltalix.timeline.GoalProgress.TimelineWindow;
import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The goal rules behind the main list, goal info and notifications. */
public class GoalRulesTest extends AppHarness {

    /**
     * Forgiveness starts off, but its type and length are preset, so a test that only ticks
     * forgiveLateness gets end-of-day forgiveness.
     */
    private static EventType goal(String leastOrMost, double times, long everySeconds) {
        EventType g = DataAccess.create(EventType.FACTORY);
        g.goalEverySeconds.set(everySeconds);
        g.forgiveLateness.set(false);
        g.forgiveLatenessType.set("by_end_of_day");
        g.forgiveLatenessSeconds.set(3600L);
        return setGoal(g, leastOrMost, times);
    }

    /**
     * Called after every field is set, so the next build reads the new goal; tests switch one
     * group between at least and at most this way.
     */
    private static EventType setGoal(EventType g, String leastOrMost, double times) {
        g.goalActive.set(true);
        g.goalLeastOrMost.set(leastOrMost);
        g.goalTimes.set(times);
        GoalProgress.invalidateCache(g);
        return g;
    }

    /** Entries as "minutes after base=value+M/U". */
    private static String timeline(List<TimelineEntry> entries, long base) {
        // Minutes use integer division: an entry at base + 60 min with value 3 that meets the goal
        // prints "60=3.0M".
        StringBuilder sb = new StringBuilder();
        for (TimelineEntry e : entries)
            sb.append(' ').append((e.timestamp.getTime() - base) / 60000).append('=').append(e.value).append(e.state == GoalState.Met ? 'M' : 'U');
        return sb.toString().trim();
    }

    /** Running totals: each entry adds its amount and removes it after the window; met/unmet for at least and at most. */
    @Test
    public void goalTimeline() {
        EventType g = newGroup("walk");
        setGoal(g, "least", 2);
        g.goalEverySeconds.set(86400L);
        long t = System.currentTimeMillis() - 3 * DAY;
        entry(g, t + HOUR, 2, "b");
        entry(g, t, 1, "a");
        GoalProgress.Timeline tl = GoalProgress.buildTimeline(g);
        // Trace for a goal of 2 per day: 1 at t is unmet. 1 + 2 = 3 at +60 min is met. The first
        // entry leaves at +1440 min, leaving 2, still met. The second leaves at +1500, leaving 0,
        // unmet.
        assertEquals("0=1.0U 60=3.0M 1440=2.0M 1500=0.0U", timeline(tl.entries, t));
        // entryAt gives the entry in force at a moment, here the one at t; before the first entry
        // there is none.
        assertEquals(1.0, tl.entryAt(t + HOUR - 1).value, 0);
        assertNull(tl.entryAt(t - 1));

        setGoal(g, "most", 2);
        assertEquals("0=1.0M 60=3.0U 1440=2.0M 1500=0.0M", timeline(GoalProgress.buildTimeline(g).entries, t));
    }

    /** evaluateGoal: met state, shortfall or headroom, the last transition and the upcoming entries. */
    @Test
    public void evaluation() {
        EventType g = goal("least", 3, 86400);
        long now = System.currentTimeMillis();
        GoalEvaluation ev = GoalProgress.evaluateGoal(g);
        assertFalse(ev.goalMet);
        assertEquals(3.0, ev.shortfall, 0);
        assertNull(ev.lastTransition);

        entry(g, now - 2 * HOUR, 2, "");
        ev = GoalProgress.evaluateGoal(g);
        assertFalse(ev.goalMet);
        assertEquals(1.0, ev.shortfall, 0);
        assertNull(ev.headroom);
        assertEquals(now - 2 * HOUR, ev.lastTransition.timestamp.getTime());
        // The only upcoming point is the two-hour-old entry leaving after its day, at now + 22 h,
        // which is 1320 min.
        assertEquals("1320=0.0U", timeline(ev.entries, now));

        entry(g, now - HOUR, 2, "");
        ev = GoalProgress.evaluateGoal(g);
        assertTrue(ev.goalMet);
        // A total of 4 against 3 makes the shortfall negative instead of absent.
        assertEquals(-1.0, ev.shortfall, 0);
        // Reported here is now + 22 h, where the first entry leaves and the total falls to 2,
        // below 3.
        assertEquals(now + 22 * HOUR, ev.lastTransition.timestamp.getTime());
        assertEquals("1320=2.0U 1380=0.0U", timeline(ev.entries, now));

        setGoal(g, "most", 3);
        ev = GoalProgress.evaluateGoal(g);
        assertFalse(ev.goalMet);
        // At most 3 with a total of 4 gives headroom −1 and no shortfall; at now + 22 h the total
        // of 2 meets the goal again.
        assertEquals(-1.0, ev.headroom, 0);
        assertNull(ev.shortfall);
        assertEquals(now + 22 * HOUR, ev.lastTransition.timestamp.getTime());
        assertEquals(GoalState.Met, ev.lastTransition.state);
    }

    /** Forgiveness by interval: unmet entries turn met when the goal is met again by the deadline, not later. */
    @Test
    public void forgivenessByInterval() {
        EventType g = goal("least", 1, 3600);
        g.forgiveLateness.set(true);
        g.forgiveLatenessType.set("by_interval");
        g.forgiveLatenessSeconds.set(7200L);
        long t = System.currentTimeMillis() - 2 * DAY;
        entry(g, t, 1, "");
        entry(g, t + 3 * HOUR, 1, "");
        entry(g, t + 6 * HOUR + 60000, 1, "");
        // Trace for a goal of 1 per hour with 2 h grace. The drop to 0 at 60 min is forgiven,
        // because the next entry comes at 180, exactly the deadline. The drop at 240 stays unmet,
        // because the next entry is at 361, one minute past 360. Nothing follows 421.
        assertEquals("0=1.0M 60=0.0M 180=1.0M 240=0.0U 361=1.0M 421=0.0U", timeline(GoalProgress.buildTimeline(g).entries, t));
    }

    /** Forgiveness by end of day: the deadline is the next day-begins time after the first unmet entry. */
    @Test
    public void forgivenessByEndOfDay() {
        TimelineApplication.setDayBegins(8 * 60);
        EventType g = goal("least", 1, 3600);
        g.forgiveLateness.set(true);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -5);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        entry(g, c.getTimeInMillis(), 1, "");
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 30);
        entry(g, c.getTimeInMillis(), 1, "");
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The minute set earlier stays 30, so this entry is at 09:30.
        c.set(Calendar.HOUR_OF_DAY, 9);
        entry(g, c.getTimeInMillis(), 1, "");
        StringBuilder states = new StringBuilder();
        for (TimelineEntry e : GoalProgress.buildTimeline(g).entries) states.append(e.state == GoalState.Met ? 'M' : 'U');
        // Day begins at 08:00. The drop at 11:00 is forgiven by the 07:30 entry before the next
        // 08:00. The drop at 08:30 has its deadline at the following 08:00, which the 09:30 entry
        // misses. The last drop has nothing after it.
        assertEquals("MMMUMU", states.toString());
    }

    /** Met and unmet seconds and percentages, partial credit only for at-least goals. */
    @Test
    public void progress() {
        EventType g = goal("least", 2, 3600);
        ProgressResult pr = GoalProgress.computeProgressSince(g, null);
        // With no entries both percentages are zero rather than summing to 100.
        assertEquals(0, pr.metPercent + pr.unmetPercent, 0);

        long t = System.currentTimeMillis() - 10 * HOUR;
        entry(g, t, 2, "");
        entry(g, t + 3 * HOUR, 1, "");
        pr = GoalProgress.computeProgressSince(g, null);
        assertEquals(3600, pr.metSeconds);
        // The goal is met only from t to t + 1 h, with 2. The 1 at t + 3 h falls short, so the
        // remaining 9 h (32,400 s) are unmet. The delta absorbs clock drift.
        assertEquals(32400, pr.unmetSeconds, 2);
        assertEquals(10, pr.metPercent, 0.01);
        assertEquals(100, pr.metPercent + pr.unmetPercent, 1e-9);

        g.countPartiallyMetGoal.set(true);
        pr = GoalProgress.computeProgressSince(g, null);
        // Partial credit counts the hour at 1 of 2 as half, 1800 s, moving it from unmet to met.
        assertEquals(5400, pr.metSeconds);
        assertEquals(30600, pr.unmetSeconds, 2);

        setGoal(g, "most", 1);
        pr = GoalProgress.computeProgressSince(g, null);
        assertEquals(3600, pr.unmetSeconds);
        // At most 1 turns it around: only the first hour, at 2, is unmet, and partial credit no
        // longer applies.
        assertEquals(32400, pr.metSeconds, 2);
    }

    /** clipTimeline bounds and computeProgressForRange for each goal start; a disabled goal has no timeline. */
    @Test
    public void windows() {
        EventType g = goal("least", 1, 3600);
        g.goalStart.set("first_entry");
        long now = System.currentTimeMillis(), t = now - 3 * DAY, r = now - HOUR / 2;
        entry(g, t, 1, "");
        entry(g, r, 1, "");

        TimelineWindow w = GoalProgress.clipTimeline(GoalProgress.buildTimeline(g), t - HOUR, t + HOUR / 2);
        // Asking from t − 1 h still starts at t, the first entry, since the goal starts there.
        assertEquals(t, (long) w.start);
        assertEquals("0=1.0M 30=1.0M", timeline(w.entries, t));
        w = GoalProgress.clipTimeline(GoalProgress.buildTimeline(g), t + 2 * HOUR, t + 3 * HOUR);
        // Both bounds get points carrying the value then in force: 0, since the first entry left
        // at t + 1 h.
        assertEquals("120=0.0U 180=0.0U", timeline(w.entries, t));
        w = GoalProgress.clipTimeline(new GoalProgress.Timeline(), null, 5L);
        assertEquals(5L, (long) w.start);
        assertTrue(w.entries.isEmpty());

        ProgressResult pr = GoalProgress.computeProgressForRange(g);
        assertEquals(t, (long) pr.window.start);
        assertEquals(r + HOUR, (long) pr.window.end);
        assertEquals(7200, pr.metSeconds);
        // The window runs from t to r + 1 h, when the recent entry leaves. The met time is the two
        // entry hours, 7200 s; the unmet time is the gap between t + 1 h and r.
        assertEquals((r - t - HOUR) / 1000, pr.unmetSeconds);

        g.goalStart.set("time");
        g.goalStartTime.set(t + 2 * HOUR);
        pr = GoalProgress.computeProgressForRange(g);
        assertEquals(t + 2 * HOUR, (long) pr.window.start);
        // Starting at t + 2 h drops the first met hour, so the unmet time is the gap from t + 2 h
        // to r.
        assertEquals((r - t - 2 * HOUR) / 1000, pr.unmetSeconds);

        g.goalStart.set("last_days");
        g.goalStartLastDays.set(1);
        // One last day counts back from the window's end, r + 1 h.
        assertEquals(r + HOUR - DAY, (long) GoalProgress.computeProgressForRange(g).window.start);

        g.goalActive.set(false);
        assertTrue(GoalProgress.buildTimeline(g).entries.isEmpty());
        assertTrue(GoalProgress.computeProgressForRange(g).window.entries.isEmpty());
        assertFalse(GoalProgress.evaluateGoal(g).goalMet);
    }

    /** getLatestTime gives the newest entry's time, kept until resetEventType. */
    @Test
    public void entryTimeCache() {
        EventType g = goal("least", 1, 3600);
        long t = System.currentTimeMillis() - DAY;
        assertNull(EarliestEntryCache.getLatestTime(g));
        entry(g, t + HOUR, 1, "");
        entry(g, t, 1, "");
        assertEquals(t + HOUR, (long) EarliestEntryCache.getLatestTime(g));
        Event newer = DataAccess.create(Event.FACTORY);
        newer.time.set(t + 2 * HOUR);
        newer.eventType.add(g);
        // An entry added without the reset is not seen; the cached t + 1 h stays until
        // resetEventType.
        assertEquals(t + HOUR, (long) EarliestEntryCache.getLatestTime(g));
        EarliestEntryCache.resetEventType(TimelineApplication.getInstance(), g);
        assertEquals(t + 2 * HOUR, (long) EarliestEntryCache.getLatestTime(g));
    }
}
