package com.raltalix.timeline;

import android.content.Context;

import b.a.a.f.e;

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
            Long earliest = (Long) b.a.a.e.a(et.event.all().toList()).a((e<Event, Long>) (ev) -> ev.time.get()).a((Comparator<Long>) (first, second) -> first.compareTo(second)).a(null);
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
