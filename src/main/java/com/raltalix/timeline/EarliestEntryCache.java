package com.raltalix.timeline;

import android.content.Context;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EarliestEntryCache {
    private static Map<EventType, Long> cache = new HashMap<>();

    static Long getEarliestTime(EventType et) {
        if (cache.containsKey(et)) {
            return cache.get(et);
        } else {
            Long earliest = (Long) Stream.of(et.event.all().toSet()).map((Function<Event, Long>) (ev) -> ev.time.get()).max((Comparator<Long>) (first, second) -> first.compareTo(second)).orElse(null);
            cache.put(et, earliest);
            return earliest;
        }
    }

    public static void resetEventType(Context context, EventType et) {
        GoalProgress.invalidateCache(et);
        cache.remove(et);
        EventTypeNotifier.scheduleNotification(context, et);
    }
}
