/*
 * Memoizes, per event type, the largest event time among that type's events, computing it on first
 * request. resetEventType drops that entry, invalidates the type's goal progress and reschedules
 * its notification; the broadcast receiver calls it after adding events.
 */
package com.raltalix.timeline;

import android.content.Context;

import com.annimon.stream.Stream;

import com.raltalix.timeline.model.EventType;

import java.util.HashMap;
import java.util.Map;

public class EarliestEntryCache {
    private static Map<EventType, Long> cache = new HashMap<>();

    static Long getLatestTime(EventType et) {
        if (cache.containsKey(et)) {
            return cache.get(et);
        } else {
            // The result is null when the type has no events. That null is cached as well, which
            // is why containsKey rather than a null check detects a hit.
            Long latest = Stream.of(et.event.all().toSet()).map(ev -> ev.time.get()).max((first, second) -> first.compareTo(second)).orElse(null);
            cache.put(et, latest);
            return latest;
        }
    }

    public static void resetEventType(Context context, EventType et) {
        GoalProgress.invalidateCache(et);
        cache.remove(et);
        EventTypeNotifier.scheduleNotification(context, et);
    }
}
