/*
 * Measures how much of a time range an event type's goal was met. buildTimeline turns each event
 * into a rise and a later fall of a running total and labels each point met or unmet, caching the
 * result per event type. evaluateGoal reads the current total and the upcoming entries from that
 * timeline, and findEndTime uses the evaluation to choose where the range ends. clipTimeline trims
 * the timeline to the range, and computeProgress sums the seconds between consecutive entries by
 * the state of the earlier one.
 */
package com.raltalix.timeline;

import android.util.Pair;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class GoalProgress {

    /**
     * Evaluates the goal first so the end of the range follows its current state; clipTimelineOf
     * then builds the timeline again, which the cache serves when the goal is enabled.
     */
    public static ProgressResult computeProgressSince(EventType eventType, Long sinceTimestamp) {
        return computeProgress(eventType, sinceTimestamp, evaluateGoal(eventType));
    }

    /**
     * Each gap between consecutive window entries is credited to the state of the earlier entry,
     * in whole seconds truncated per gap, so a 1500 ms gap adds 1 second. A disabled goal or an
     * empty window leaves every total and percentage at zero.
     */
    public static ProgressResult computeProgress(EventType eventType, Long sinceTimestamp, GoalEvaluation evaluation) {
        ProgressResult result = new ProgressResult();
        result.window = clipTimelineOf(eventType, sinceTimestamp, findEndTime(evaluation));

        TimelineEntry lastEntry = null;
        for (TimelineEntry entry : result.window.entries) {
            if (lastEntry != null) {
                long millis = entry.timestamp.getTime() - lastEntry.timestamp.getTime();

                if (lastEntry.state == GoalState.Met) {
                    result.metSeconds += millis / 1000;
                } else {
                    // For at-least goals with partial credit on, an unmet gap is split by how
                    // close the total was: value 3 against target 4 over one hour gives 2700 met
                    // and 900 unmet seconds.
                    if (evaluation.goal.direction != Comparison.AtMost && eventType.countPartiallyMetGoal.get()) {
                        double percent = lastEntry.value / (double) evaluation.goal.target;
                        long partialMillis = (long) (millis * percent);
                        long remainingMillis = millis - partialMillis;
                        result.metSeconds += (partialMillis / 1000);
                        millis = remainingMillis;
                    }
                    result.unmetSeconds += millis / 1000;
                }
            }
            lastEntry = entry;
        }
        // Guarded so an empty window does not divide by zero; 2700 met and 900 unmet seconds give
        // 75 and 25 percent.
        if ((result.metSeconds + result.unmetSeconds) > 0) {
            result.metPercent = (double) result.metSeconds / ((double) (result.metSeconds + result.unmetSeconds)) * 100.0;
            result.unmetPercent = (double) result.unmetSeconds / ((double) (result.metSeconds + result.unmetSeconds)) * 100.0;
        }

        return result;
    }

    /**
     * The window's entries list is the timeline's own list, changed in place. Entries before the
     * start are dropped, and the latest of them is re-added at the start with its value and state.
     * Entries after the end are dropped, and the last remaining entry is repeated at the end so
     * the final gap has a length. Entries at 10, 20 and 30 with start 15 and end 25 become 15
     * (value of 10), 20 and 25 (value of 20).
     */
    public static TimelineWindow clipTimeline(Timeline timeline, Long startTime, Long endTime) {
        TimelineWindow window = new TimelineWindow();

        Long firstTime = timeline.entries.isEmpty() ? null : timeline.entries.get(0).timestamp.getTime();
        // A null start means the first entry, and an earlier start is moved up to it, so no time
        // before the first event is counted; a null end means now.
        if (startTime == null)
            startTime = firstTime;

        if (endTime == null)
            endTime = System.currentTimeMillis();

        if (startTime != null && firstTime != null && startTime < firstTime)
            startTime = firstTime;

        ArrayList<TimelineEntry> entries = timeline.entries;
        // With no entries and no start given, the window collapses to a zero-length range at the
        // end.
        window.start = startTime != null ? startTime : endTime;
        window.end = endTime;
        window.entries = entries;

        if (entries.isEmpty())
            return window;

        TimelineEntry entryOnOrBeforeStart = null;
        // Entries are in time order, so this stops at the first entry at or after the start and
        // keeps the latest one before it, which holds the total in force at the start.
        while (entries.size() > 0 && entries.get(0).timestamp.getTime() < startTime) {
            entryOnOrBeforeStart = entries.remove(0);
        }
        if (entryOnOrBeforeStart != null) {
            entries.add(0, new TimelineEntry(timeline.goal, startTime, entryOnOrBeforeStart.value, entryOnOrBeforeStart.state));
        }

        while (entries.size() > 0 && entries.get(entries.size() - 1).timestamp.getTime() > endTime) {
            entries.remove(entries.size() - 1);
        }
        // If every entry lay after the end the list is now empty and nothing is appended.
        if (entries.size() > 0) {
            TimelineEntry lastEntry = entries.get(entries.size() - 1);
            entries.add(new TimelineEntry(timeline.goal, endTime, lastEntry.value, lastEntry.state));
        }
        return window;
    }

    public static TimelineWindow clipTimelineOf(EventType eventType, Long startTime, Long endTime) {
        return clipTimeline(buildTimeline(eventType), startTime, endTime);
    }

    /**
     * For an at-least goal met now, the end moves forward to the first upcoming unmet entry, when
     * the total is already due to fall below target. For an at-most goal over its limit now, it
     * moves to the first upcoming met entry. In every other case, including no such entry or a
     * disabled goal, the end is now.
     */
    private static Long findEndTime(GoalEvaluation evaluation) {
        long now = System.currentTimeMillis();
        if (evaluation.goal.direction == Comparison.AtLeast) {
            if (!evaluation.goalMet)
                return now;

            // While met, the goal holds until the first upcoming unmet entry
            for (TimelineEntry entry : evaluation.entries) {
                if (entry.state == GoalState.Unmet) {
                    return entry.timestamp.getTime();
                }
            }
        } else {
            if (evaluation.goalMet)
                return now;

            // While over the limit, it lasts until the first upcoming met entry
            for (TimelineEntry entry : evaluation.entries) {
                if (entry.state == GoalState.Met) {
                    return entry.timestamp.getTime();
                }
            }
        }
        return now;
    }

    /**
     * metPercent and unmetPercent add up to 100 whenever any time was counted and are both zero
     * otherwise.
     */
    public static class ProgressResult {
        long metSeconds = 0L;
        long unmetSeconds = 0L;
        double metPercent = 0D;
        double unmetPercent = 0D;
        TimelineWindow window;
    }

    public static class TimelineWindow {
        ArrayList<TimelineEntry> entries;
        Long start;
        Long end;
    }

    /**
     * entries holds copies of the entries after now, in time order. shortfall is set only
     * for at-least goals and headroom only for at-most goals. A disabled goal leaves
     * everything unset and goalMet false.
     */
    public static class GoalEvaluation {
        public GoalConfig goal;
        public boolean goalMet;
        public TimelineEntry lastTransition = null;
        public List<TimelineEntry> entries = new LinkedList<TimelineEntry>();
        public Timeline timeline;
        public Double headroom = null;
        public Double shortfall = null;
    }

    public static class Timeline {
        GoalConfig goal;
        ArrayList<TimelineEntry> entries = new ArrayList<TimelineEntry>();

        /**
         * Scans back from the end, relying on the time order buildTimeline gives; for entries at
         * 10 and 20, entryAt(15) returns the one at 10, and a time before every entry or an empty
         * list gives null.
         */
        public TimelineEntry entryAt(long timestamp) {
            ListIterator<TimelineEntry> iter = entries.listIterator(entries.size());
            while (iter.hasPrevious()) {
                TimelineEntry entry = iter.previous();
                if (entry.timestamp.getTime() <= timestamp) {
                    return entry;
                }
            }
            return null;
        }
    }

    /**
     * value is the running total right after the change at timestamp. state can change after
     * creation, since buildTimeline flips forgiven unmet entries to met.
     */
    public static class TimelineEntry {
        public GoalConfig goal;
        public Timestamp timestamp;
        public double value;
        public GoalState state;

        public TimelineEntry(GoalConfig goal, long timestamp, double value, GoalState state) {
            this.goal = goal;
            this.timestamp = new Timestamp(timestamp);
            this.value = value;
            this.state = state;
        }

        /**
         * Defined for at-most goals only: target 5 and value 3 give 2, and a value over the target
         * gives a negative number.
         */
        public Double getHeadroom() {
            if (goal.direction == Comparison.AtLeast)
                return null;
            return goal.target - value;
        }

        /**
         * Defined for at-least goals only: target 5 and value 3 give 2, and a value past the
         * target gives a negative number.
         */
        public Double getShortfall() {
            if (goal.direction == Comparison.AtMost)
                return null;
            return goal.target - value;
        }
    }

    public static class GoalConfig {
        public EventType eventType;

        public boolean enabled;
        public boolean notifies;
        public boolean persistNotification;
        public Comparison direction;

        public double target;

        public long windowSeconds;
        public long windowMillis;

        public boolean resetEnabled;
        public ResetMode resetMode;
        public long intervalSeconds;

        public GoalConfig(EventType eventType) {
            this.eventType = eventType;
            enabled = eventType.goalActive.get();
            notifies = eventType.goalNotify.get();
            persistNotification = eventType.persistNotification.get();

            // Any value other than "least" makes the goal at-most.
            direction = eventType.goalLeastOrMost.get().equals("least") ? Comparison.AtLeast : Comparison.AtMost;

            target = eventType.goalTimes.get();

            windowSeconds = eventType.goalEverySeconds.get();
            windowMillis = windowSeconds * 1000;

            resetEnabled = eventType.forgiveLateness.get();
            // Any reset type other than "by_end_of_day" uses the fixed interval.
            resetMode = eventType.forgiveLatenessType.get().equals("by_end_of_day") ? ResetMode.ByEndOfDay : ResetMode.ByInterval;
            intervalSeconds = eventType.forgiveLatenessSeconds.get();
        }
    }

    enum ResetMode {ByEndOfDay, ByInterval}

    enum Comparison {AtLeast, AtMost}

    enum GoalState {Met, Unmet}

    /**
     * Keyed by event type alone, so a cached timeline keeps the events and goal settings it was
     * built with until invalidateCache removes it. Stored and returned lists are separate copies,
     * but they share the entry objects.
     */
    private static Map<EventType, ArrayList<TimelineEntry>> cache = new HashMap<>();

    public static void invalidateCache(EventType eventType) {
        cache.remove(eventType);
    }

    /**
     * Builds the running total of the goal value over time, each event counting for the goal's window,
     * and marks every point as met or unmet. Results are cached per event type.
     */
    public static Timeline buildTimeline(EventType eventType) {
        Timeline timeline = new Timeline();

        final GoalConfig config = new GoalConfig(eventType);
        timeline.goal = config;

        // A disabled goal yields an empty timeline and is neither read from nor stored in the
        // cache.
        if(!config.enabled)
            return timeline;

        if (cache.containsKey(eventType)) {
            timeline.entries = new ArrayList<>(cache.get(eventType));
            return timeline;
        }

        // start calculating at the time of the earliest event
        List<Event> events =
                eventType.event.all().sorted((a, b) -> Long.compare(a.time.get(), b.time.get()));

        List<Pair<Long, Double>> deltas = new LinkedList<>();

        // Each event adds its value and removes it again once the goal window has passed
        for (Event event : events) {
            Long time = event.time.get();
            Double value = event.unitTotal.getValue(eventType);
            deltas.add(Pair.create(time, value));
            deltas.add(Pair.create(time + timeline.goal.windowMillis, -value));
        }

        // Collections.sort is stable, so deltas at the same time keep their order and each still
        // produces its own entry.
        Collections.sort(deltas, (a, b) -> a.first.compareTo(b.first));

        double total = 0.0;

        LinkedList<TimelineEntry> unMetEntries = new LinkedList<>();
        // Forgiving lateness only applies to at-least goals
        boolean resetEnabled = config.direction == Comparison.AtLeast && config.resetEnabled;

        for (Pair<Long, Double> delta : deltas) {
            // With a one-day window, events at 0 h worth 2 and at 1 h worth 1 against an at-least
            // target of 3 give totals 2 (unmet), 3 (met), then 1 and 0 (unmet) at 24 h and 25 h.
            total += delta.second;

            GoalState timelineState = GoalState.Unmet;
            if ((config.direction == Comparison.AtLeast && total >= config.target)
                    || (config.direction == Comparison.AtMost && total <= config.target)) {
                timelineState = GoalState.Met;

                if (resetEnabled) {
                    // Unmet entries are forgiven when the goal is met again before the deadline
                    // counted from the first of them
                    if (!unMetEntries.isEmpty()) {
                        long firstUnmetTime = unMetEntries.getFirst().timestamp.getTime();

                        long deadline = 0;

                        if (config.resetMode == ResetMode.ByEndOfDay) {
                            // Deadline is the next configured start of day
                            Calendar firstUnmetCalendar = Calendar.getInstance();
                            firstUnmetCalendar.setTimeInMillis(firstUnmetTime);

                            Calendar deadlineCalendar = Calendar.getInstance();
                            deadlineCalendar.setTimeInMillis(firstUnmetTime);

                            // getDayBegins is read as minutes after midnight. With 240 (04:00), a
                            // first unmet entry at 22:00 gets a deadline of 04:00 the next day,
                            // and one at 02:00 gets 04:00 the same day.
                            int dayMinutes = TimelineApplication.getDayBegins();
                            deadlineCalendar.set(Calendar.HOUR_OF_DAY, dayMinutes / 60);
                            deadlineCalendar.set(Calendar.MINUTE, dayMinutes % 60);
                            deadlineCalendar.set(Calendar.SECOND, 0);
                            deadlineCalendar.set(Calendar.MILLISECOND, 0);

                            if (deadlineCalendar.before(firstUnmetCalendar)) {
                                // Set it for the next day:
                                deadlineCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            }

                            deadline = deadlineCalendar.getTimeInMillis();
                        } else {
                            // For example, intervalSeconds 3600 allows one hour from the first
                            // unmet entry.
                            deadline = firstUnmetTime + (config.intervalSeconds * 1000);
                        }

                        // These objects already sit in timeline.entries, so flipping them changes
                        // the timeline; past the deadline they stay unmet.
                        if (delta.first <= deadline) {
                            for (TimelineEntry unmetEntry : unMetEntries) {
                                unmetEntry.state = GoalState.Met;
                            }
                        }
                    }
                    // Cleared whenever the goal is met, forgiven or not, so each unmet run is
                    // judged against its own first entry.
                    unMetEntries.clear();
                }
            }

            // Timeline shows accumulation including goal-met datapoints
            TimelineEntry entry = new TimelineEntry(config, delta.first, total, timelineState);
            timeline.entries.add(entry);

            // Collect unmet entries that a later met state may forgive
            if (resetEnabled && timelineState == GoalState.Unmet) {
                unMetEntries.add(entry);
            }
        }

        cache.put(eventType, new ArrayList<>(timeline.entries));

        return timeline;
    }

    /**
     * "last_days" counts back whole days from the end findEndTime picks, so 7 days start
     * 604,800,000 ms before it. "time" uses a fixed stored timestamp. Any other setting leaves the
     * start null, so the range begins at the first timeline entry.
     */
    public static ProgressResult computeProgressForRange(EventType eventType) {
        GoalEvaluation evaluation = evaluateGoal(eventType);

        Long startTime = null;

        switch(eventType.goalStart.get()) {
            case "last_days": {
                long lookBackMillis = eventType.goalStartLastDays.get() * 24 * 60 * 60 * 1000L;
                startTime = findEndTime(evaluation) - lookBackMillis;
                break;
            }
            case "time": {
                startTime = eventType.goalStartTime.get();

                break;
            }
        }

        return computeProgress(eventType, startTime, evaluation);
    }

    /**
     * Scans backward from the latest entry. Every entry after now is copied. The first entry at or
     * before now gives the current total. The scan then continues through unmet entries (at least)
     * or met entries (at most) and stops at the first past entry in the other state. lastTransition
     * ends as the earliest entry seen in the tracked state.
     */
    public static GoalEvaluation evaluateGoal(EventType eventType) {
        GoalEvaluation evaluation = new GoalEvaluation();
        evaluation.goal = new GoalConfig(eventType);

        if(!evaluation.goal.enabled)
            return evaluation;

        long currentTimeMillis = System.currentTimeMillis();

        evaluation.timeline = buildTimeline(eventType);
        // Stays null when there are no entries or all lie after now, and is then taken as 0, so an
        // at-least target of 3 reports a shortfall of 3.
        Double currentTotal = null;
        ListIterator<TimelineEntry> iterator = evaluation.timeline.entries.listIterator(evaluation.timeline.entries.size());
        while (iterator.hasPrevious()) {
            TimelineEntry entry = iterator.previous();

            // The else belongs to the inner if: only the first past entry sets currentTotal.
            // Future entries still pass the state check below, so they can become lastTransition,
            // and they never end the scan because currentTotal is still null.
            if(entry.timestamp.getTime() > currentTimeMillis)
                evaluation.entries.add(0, new TimelineEntry(entry.goal, entry.timestamp.getTime(), entry.value, entry.state));
            else
            if(currentTotal == null) {
                currentTotal = entry.value;
            }

            if(evaluation.goal.direction == Comparison.AtLeast && entry.state == GoalState.Unmet
                    || evaluation.goal.direction == Comparison.AtMost && entry.state == GoalState.Met) {
                evaluation.lastTransition = entry;
                continue;
            }

            if(currentTotal != null) {
                break;
            }
        }

        if(currentTotal == null) {
            currentTotal = 0.0;
        }

        // At-least target 3 with total 5 gives goalMet true and shortfall -2; at-most target 3
        // with total 1 gives goalMet true and headroom 2.
        if(evaluation.goal.direction == Comparison.AtLeast) {
            evaluation.goalMet = currentTotal >= evaluation.goal.target;
            evaluation.shortfall = evaluation.goal.target - currentTotal;
        } else {
            evaluation.goalMet = currentTotal <= evaluation.goal.target;
            evaluation.headroom = evaluation.goal.target - currentTotal;
        }

        return evaluation;
    }
}
