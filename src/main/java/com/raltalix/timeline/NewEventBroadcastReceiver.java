/*
 * Creates one event from an external broadcast. The data extra carries JSON holding a list of name
 * and amount pairs plus an optional note. Each name is resolved to an event type, which is
 * attached to a new event stamped with the current time, with the amount as that type's unit
 * total. Every touched type then has its cached state reset, and the data is saved once at the
 * end.
 */
package com.raltalix.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewEventBroadcastReceiver extends BroadcastReceiver {
    Gson gson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gson returns null for a null or empty string, so a missing extra ends in the check
        // below.
        ImportPayload payload = gson.fromJson(intent.getStringExtra("data"), ImportPayload.class);
        // Without the "data" extra there is nothing to add.
        if (payload == null) {
            return;
        }
        // The event is created before the entries are read; its note is the trimmed text of b, or
        // empty when b is absent.
        Event ev = DataAccess.create(Event.FACTORY);
        ev.time.set(System.currentTimeMillis());
        ev.note.set(payload.b == null ? "" : payload.b.trim());
        // A set, so that a type named in several entries is reset only once.
        Set<EventType> changedEventTypes = new HashSet<>();
        for (EventEntry entry : payload.a) {
            // The entry's a field is looked up as an event name, and that name's linked event type
            // is the one used.
            EventType et = DataAccess.get(EventName.FACTORY, entry.a).eventType.getValue();
            changedEventTypes.add(et);
            ev.eventType.add(et);
            ev.unitTotal.set(et, entry.b.doubleValue());
        }

        for (EventType et : changedEventTypes) {
            // Passes the application context, not the receiver's context.
            EarliestEntryCache.resetEventType(TimelineApplication.getInstance(), et);
        }

        TimelineApplication.saveData();
    }

    // Field names are the JSON keys read by the deserializer
    public static class ImportPayload {
        public List<EventEntry> a;
        String b;
    }

    /**
     * One pair in the payload: a is an event name key and b the number of units to record.
     */
    public static class EventEntry {
        public String a;
        public Double b;
    }
}
