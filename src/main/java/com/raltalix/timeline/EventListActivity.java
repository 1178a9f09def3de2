/*
 * Shows one group's entries, newest first, and opens the editor, settings and goal screens for
 * that group. onCreate takes the group id from the "event_type" extra and loads the group. When
 * automatic deletion is on, it prunes entries past the group's age limit before wiring the
 * buttons. The onResumeExtra hook fetches the group again and rebuilds every row, so changes made
 * on the screens opened from here show on return. openActivity hands the same group id to each
 * screen it starts, and adds the entry id only for edits.
 */
package com.raltalix.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;
import com.raltalix.timeline.store.EntitySet;

import java.util.List;

/**
 * The group screen: the group's entries, newest first, each opening EventActivity to edit it.
 */
public class EventListActivity extends BaseActivity {
    /**
     * Kept so the group can be fetched again on each resume and passed to every screen started
     * from here.
     */
    private int eventTypeId;
    private EventType eventType;
    private LinearLayout eventList;
    private Button goalButton;

    /**
     * A null event starts the target without an "event" extra, which is how the add button opens
     * the editor for a new entry.
     */
    private void openActivity(Class<?> activity, Event event) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("event_type", eventTypeId);
        if (event != null) intent.putExtra("event", event.getId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        eventList = findViewById(R.id.event_list);
        goalButton = findViewById(R.id.goal_button);

        eventTypeId = getIntent().getIntExtra("event_type", 0);
        eventType = DataAccess.find(EventType.FACTORY, eventTypeId);

        // Automatic deletion of entries older than the group's set days, as the screen opens
        if (eventType.deleteOlderEntries.get()) {
            // With daysToDelete 30 the cutoff is now minus 30 × 86,400,000 ms. An entry exactly at
            // the cutoff survives, because the filter below is strictly less than.
            long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * eventType.daysToDelete.get();
            EntitySet<Event> entitiesToDelete = eventType.event.all().filter(e -> e.time.get() < cutoff);
            // The cache reset and the reload mark happen only when something was actually removed.
            if (entitiesToDelete.size() > 0) {
                entitiesToDelete.deleteAll();
                // The entry-time cache keeps its values until reset, so without this it would go
                // on reporting the deleted entries' times.
                EarliestEntryCache.resetEventType(this, eventType);
                markForReload();
            }
        }

        setOnTapListener(findViewById(R.id.add_button), () -> openActivity(EventActivity.class, null));
        setOnTapListener(findViewById(R.id.settings_button), () -> openActivity(EventTypeSettingsActivity.class, null));
        setOnTapListener(goalButton, () -> openActivity(GoalInfoActivity.class, null));
    }

    @Override
    protected void onResumeExtra() {
        // Re-fetched so that settings changed on another screen are not read from a stale cache.
        eventType = DataAccess.find(EventType.FACTORY, eventTypeId);
        setTitle(eventType.name.get());
        // Both flags must be set: a hidden goal button or an inactive goal each take the button
        // out of the layout.
        goalButton.setVisibility(eventType.showGoalButton.get() && eventType.goalActive.get() ? View.VISIBLE : View.GONE);

        // Cleared first because this runs on every resume; otherwise rows would pile up on each
        // return.
        eventList.removeAllViews();
        long now = System.currentTimeMillis();
        List<Event> events = eventType.event.all().sorted((x, y) -> Long.compare(y.time.get(), x.time.get()));
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            long time = event.time.get();
            String info = DurationFormatter.formatDuration((now - time) / 1000) + " ago";
            // Rows are newest first, so index i + 1 is the next older entry. For entries at now −
            // 1 h and now − 2 h, the top row's gap is 3600 s. The oldest row has no such neighbour
            // and shows only its age.
            if (i + 1 < events.size()) {
                info += ", " + DurationFormatter.formatDuration((time - events.get(i + 1).time.get()) / 1000) + " after the one before";
            }

            View row = getLayoutInflater().inflate(R.layout.event_row, eventList, false);
            ((TextView) row.findViewById(R.id.time_text)).setText(TimelineApplication.getDateDisplayFormat().format(time));
            ((TextView) row.findViewById(R.id.info_text)).setText(info);
            ((TextView) row.findViewById(R.id.amount_text)).setText(DurationFormatter.formatDecimal(event.unitTotal.getValue(eventType)) + " " + eventType.unitName.get());
            ((TextView) row.findViewById(R.id.note_text)).setText(event.note.get());
            // Each lambda captures its own row's entry, so a tap edits that entry.
            setOnTapListener(row, () -> openActivity(EventActivity.class, event));
            eventList.addView(row);
        }
    }

    @Override
    protected void onLongInactive() {
        // After long inactivity this screen gives way to the group list.
        openEventTypeList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.show_tips) {
            new TipDialogFragment().show(getFragmentManager(), "");
        }
        return super.onOptionsItemSelected(item);
    }
}
