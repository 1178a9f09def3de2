/*
 * Shows one event type's goal status. onCreate resolves the type from the event_type intent extra,
 * wires the buttons and collects group names. Each resume snapshots the current time into
 * nowMillis and builds an HTML summary: current amount, headroom or shortfall, recent met and
 * unmet switches, and met percentages. It then lists upcoming goal changes as inflated rows.
 * nowMillis must be set before showDetailedInfo runs, because the history walk and the row offsets
 * both measure from it.
 */
package com.raltalix.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.text.WordUtils;

import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GoalInfoActivity extends BaseActivity {
    private LinearLayout changeList;
    private TextView detailedInfoText;
    private CardView detailedInfoCard;

    /**
     * Rebuilt on every resume; it holds the entries kept by the direction filter, sorted by
     * timestamp.
     */
    private List<GoalProgress.TimelineEntry> goalChanges = new LinkedList<>();
    private List<String> groupNames = new LinkedList<>();
    private EventType eventType = null;

    private Button eventListButton;
    private Button settingsButton;
    private Button closeButton;

    /**
     * Captured once per resume so that all relative times in one render agree.
     */
    private long nowMillis;

    /**
     * Builds the card text as HTML fragments joined by <br>. evaluateGoal supplies the current
     * value and the headroom or shortfall, computeProgressForRange the met and unmet split for the
     * configured start, and buildTimeline the history of state changes.
     */
    private void showDetailedInfo() {
        detailedInfoCard.setVisibility(View.VISIBLE);
        GoalProgress.GoalEvaluation ev = GoalProgress.evaluateGoal(eventType);
        GoalProgress.ProgressResult pr = GoalProgress.computeProgressForRange(eventType);
        long goalEverySeconds = eventType.goalEverySeconds.get();
        String unitName = eventType.unitName.get();
        String currentlyMetSummary = "";

        // Reads the clock afresh rather than using nowMillis; if no timeline entry covers this
        // moment, the amount line is left out.
        GoalProgress.TimelineEntry currentEntry = ev.timeline.entryAt(System.currentTimeMillis());
        if (currentEntry != null) {
            // The goal period in seconds is re-expressed through TimeInterval in one of days,
            // hours or weeks.
            currentlyMetSummary += DurationFormatter.formatDecimal(currentEntry.value) + " " + unitName + " in the last " + new TimeInterval(TimeInterval.IntervalUnit.SECONDS, goalEverySeconds).toLargestUnit(new TimeInterval.IntervalUnit[]{
                    TimeInterval.IntervalUnit.DAYS,
                    TimeInterval.IntervalUnit.HOURS,
                    TimeInterval.IntervalUnit.WEEKS
            }).toString() + "<br>";
        }

        // Headroom takes precedence over shortfall. A zero prints No, and a negative value flips
        // the wording: headroom -2 reads 2 <unit> too many, shortfall -3 reads 3 <unit> over.
        if (ev.headroom != null) {
            currentlyMetSummary += (ev.headroom != 0 ? DurationFormatter.formatDecimal(Math.abs(ev.headroom)) : "No") + " " + unitName + " " + (ev.headroom >= 0 ? "allowed" : "too many") + "<br>";
        } else if (ev.shortfall != null) {
            currentlyMetSummary += (ev.shortfall != 0 ? DurationFormatter.formatDecimal(Math.abs(ev.shortfall)) : "No") + " " + unitName + " " + (ev.shortfall >= 0 ? "required" : "over") + "<br>";
        }

        // Walk back from the newest state change and report the latest two past changes
        GoalProgress.TimelineEntry lastEntry = null;
        boolean firstToShow = true;
        ArrayList<GoalProgress.TimelineEntry> history = GoalProgress.buildTimeline(eventType).entries;
        // Walks from newest to oldest. An entry counts only if it lies before nowMillis and its
        // state differs from the previous entry's; the oldest entry has no predecessor, so it
        // counts whenever it is in the past.
        for (int i = history.size() - 1; i >= 0; i--) {
            final GoalProgress.TimelineEntry currentEnt = history.get(i);
            final GoalProgress.TimelineEntry prevEnt = i == 0 ? null : history.get(i - 1);
            if (currentEnt.timestamp.getTime() < nowMillis && (prevEnt == null || prevEnt.state != currentEnt.state)) {
                if (!firstToShow) {
                    currentlyMetSummary += "<br>";
                } else {
                    firstToShow = false;
                }
                // The first match is timed against nowMillis; the second against the first match's
                // timestamp, and then the loop stops, so at most two lines are added. For example,
                // a switch to Met 2 hours ago preceded by a switch to Unmet 3 hours ago gives Met
                // 1.0 hours ago? No: it gives Met 2.0 hours ago, then Unmet 1.0 hours before that.
                if (lastEntry == null) {
                    currentlyMetSummary += (currentEnt.state == GoalProgress.GoalState.Met ? "Met" : "Unmet") + " " + DurationFormatter.formatDuration((nowMillis - currentEnt.timestamp.getTime()) / 1000) + " ago";
                    lastEntry = currentEnt;
                } else {
                    currentlyMetSummary += (currentEnt.state == GoalProgress.GoalState.Met ? "Met" : "Unmet") + " " + DurationFormatter.formatDuration((lastEntry.timestamp.getTime() - currentEnt.timestamp.getTime()) / 1000) + " before that";
                    break;
                }
            }
        }

        currentlyMetSummary += "<br><br><small><b>";
        // The goalStart value picks the heading: last_days shows a day count, time shows a start
        // date, and any other value shows All time.
        if (eventType.goalStart.get().equals("last_days")) {
            currentlyMetSummary += "Last " +  eventType.goalStartLastDays.get() + " days:";
        } else if (eventType.goalStart.get().equals("time")) {
            // Formatted in the default locale and time zone, without a year.
            String dateFormat = "MMM d h:mma";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            currentlyMetSummary += "Since " +  sdf.format(new Date(eventType.goalStartTime.get())) + ":";
        } else {
            currentlyMetSummary += "All time:";
        }
        currentlyMetSummary += "</b></small><br>";
        // The %.1f%% pieces render a percentage such as 62.5%, with a doubled percent sign for the
        // literal.
        currentlyMetSummary += String.format("Met for %s (%.1f%%) total<br>Unmet for %s (%.1f%%) total", DurationFormatter.formatDuration(pr.metSeconds), pr.metPercent, DurationFormatter.formatDuration(pr.unmetSeconds), pr.unmetPercent);

        // Adds a second block over the whole history, computed from a null start, unless the range
        // already begins at the first entry.
        if (!eventType.goalStart.get().equals("first_entry")) {
            currentlyMetSummary += "<br><br><small><b>All time:</b></small><br>";
            pr = GoalProgress.computeProgressSince(eventType, null);
            currentlyMetSummary += String.format("Met for %s (%.1f%%) total<br>Unmet for %s (%.1f%%) total", DurationFormatter.formatDuration(pr.metSeconds), pr.metPercent, DurationFormatter.formatDuration(pr.unmetSeconds), pr.unmetPercent);
        }

        // WordUtils.capitalize uppercases the first character of each whitespace-delimited word.
        // Text joined to a preceding tag without a space is part of the word before it and keeps
        // its case; in days<br>no, for example, no stays lowercase.
        detailedInfoText.setText(Html.fromHtml(WordUtils.capitalize(currentlyMetSummary.trim())));
    }

    /**
     * After a long stretch with no interaction, the screen switches to the event type list.
     */
    @Override
    protected void onLongInactive() {
        openEventTypeList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_info);
        changeList = findViewById(R.id.change_list);
        detailedInfoText = findViewById(R.id.detailed_info_text);
        detailedInfoCard = findViewById(R.id.detailed_info_card);
        settingsButton = findViewById(R.id.settings_button);
        eventListButton = findViewById(R.id.event_list_button);
        closeButton = findViewById(R.id.close_button);

        Intent intent = getIntent();
        // The id falls back to 0 when the extra is absent.
        eventType = DataAccess.find(EventType.FACTORY, intent.getIntExtra("event_type", 0));

        // Both navigation buttons finish this screen after starting the next one, so going back
        // does not return here.
        setOnTapListener(settingsButton, () -> {
            Intent intent2 = new Intent(GoalInfoActivity.this, EventTypeSettingsActivity.class);
            intent2.putExtra("event_type", eventType.getId());
            startActivity(intent2);
            finish();
        });
        // The entry count is set once at creation and is not refreshed on resume.
        eventListButton.setText(eventType.event.size() + " Entries Total");
        setOnTapListener(eventListButton, () -> {
            Intent intent2 = new Intent(GoalInfoActivity.this, EventListActivity.class);
            intent2.putExtra("event_type", eventType.getId());
            startActivity(intent2);
            finish();
        });

        setOnTapListener(closeButton, () -> {
            finish();
        });

        // Every event type's goal is evaluated only to decide which names to list; types with no
        // evaluated entries are left out.
        DataAccess.getAll(EventType.FACTORY).forEach((et) -> {
            GoalProgress.GoalEvaluation ev = GoalProgress.evaluateGoal(et);
            if (!ev.entries.isEmpty()) groupNames.add(et.name.get());
        });

        Collections.sort(groupNames, (a, b) -> a.compareToIgnoreCase(b));
        // Inserted after sorting so that All Groups stays first whatever the case-insensitive
        // order puts ahead of it.
        groupNames.add(0, "All Groups");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.show_tips) {
            new TipDialogFragment().show(getFragmentManager(), "");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResumeExtra() {
        // Reset so that repeated resumes do not pile up rows.
        goalChanges = new LinkedList<>();

        // Must run before showDetailedInfo, which reads nowMillis.
        nowMillis = System.currentTimeMillis();

        showDetailedInfo();
        setTitle(eventType.name.get() + " Goal Info");

        GoalProgress.GoalEvaluation ev = GoalProgress.evaluateGoal(eventType);
        for (GoalProgress.TimelineEntry ent : ev.entries) {
            // For AtLeast goals only Unmet entries are kept, and for AtMost goals only Met
            // entries; an entry with any other direction is always kept.
            if ((ev.goal.direction == GoalProgress.Comparison.AtLeast && ent.state == GoalProgress.GoalState.Met) || (ev.goal.direction == GoalProgress.Comparison.AtMost && ent.state == GoalProgress.GoalState.Unmet)) {
                continue;
            }
            goalChanges.add(ent);
        }
        // Sorted ascending by timestamp, so the soonest change is listed first.
        Collections.sort(goalChanges, (a, b) -> a.timestamp.compareTo(b.timestamp));
        if (goalChanges.isEmpty()) {
            changeList.setVisibility(View.GONE);
        } else {
            changeList.setVisibility(View.VISIBLE);
        }
        // Views are cleared after the visibility is set, so an empty list leaves the container
        // hidden and empty.
        changeList.removeAllViews();

        for (GoalProgress.TimelineEntry ent : goalChanges) {
            View entryLayout = getLayoutInflater().inflate(R.layout.goal_change_row, changeList, false);
            TextView timeText = entryLayout.findViewById(R.id.time_text);
            TextView inText = entryLayout.findViewById(R.id.in_text);
            TextView noteText = entryLayout.findViewById(R.id.note_text);
            TextView entryCountText = entryLayout.findViewById(R.id.entry_count_text);
            timeText.setText(TimelineApplication.getDateDisplayFormat().format(ent.timestamp.getTime()));
            // formatDuration uses the absolute value, so only the size of the offset from
            // nowMillis is shown; a change 90 minutes ahead reads In 1.5 Hours.
            inText.setText(WordUtils.capitalize("in " + DurationFormatter.formatDuration((ent.timestamp.getTime() - nowMillis) / 1000)));
            noteText.setText(Html.fromHtml("<b>" + ent.goal.eventType.name.get() + "</b>"));
            String unitName = ent.goal.eventType.unitName.get().toLowerCase();
            String countRemainingText;
            if (ent.goal.direction == GoalProgress.Comparison.AtLeast) {
                // For AtLeast goals the entry computes its own shortfall: positive means more is
                // required, negative means the goal is over.
                double shortfall = ent.getShortfall();
                countRemainingText = (shortfall == 0 ? "No" : DurationFormatter.formatDecimal(Math.abs(shortfall))) + " " + unitName + " " + (shortfall >= 0 ? "required" : "over");
            } else {
                // For AtMost goals, headroom is this screen's goal count minus the entry's value;
                // a goal of 5 with a value of 7 gives -2, shown as 2 <unit> too many.
                double headroom = eventType.goalTimes.get() - ent.value;
                countRemainingText = (headroom == 0 ? "No" : DurationFormatter.formatDecimal(Math.abs(headroom))) + " " + unitName + " " + (headroom >= 0 ? "allowed" : "too many");
            }

            entryCountText.setText(WordUtils.capitalize(countRemainingText));

            changeList.addView(entryLayout);
        }
    }
}
