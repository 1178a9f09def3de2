/*
 * Shows the main list of event types, called groups on screen, and keeps only those whose hidden
 * flag matches the show_hidden_groups setting. onResumeExtra rebuilds the list. It evaluates each
 * type with GoalProgress into goalStates and goalScores, then sorts or buckets the types by the
 * stored group_order setting. It hands each bucket to addGroupSection, which reads those maps to
 * build each row's status text. Tap handlers and the options menu write Global settings and call
 * onResumeExtra again, and onActivityResult applies what the color picker, ringtone picker and
 * document pickers return. Text shared through ACTION_SEND is held in sharedNote until onPause and
 * passed to EventActivity together with the group the user taps or creates.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.text.WordUtils;

import com.raltalix.timeline.store.DataAccess;
import com.raltalix.timeline.store.EntitySet;
import com.raltalix.timeline.store.Predicate;
import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventTypeListActivity extends BaseActivity {
    private ScrollView groupScrollView;
    private LinearLayout groupTable;

    private Button newEventButton;
    private RelativeLayout orderPriorityButton;
    private RelativeLayout orderAlphabeticButton;
    private RelativeLayout orderEntryTimeButton;
    private ImageView orderPriorityDot;
    private ImageView alphabeticDot;
    private ImageView entryTimeDot;
    private Button hiddenButton;

    /**
     * Goal evaluation and progress for each listed type, keyed by the type. onResumeExtra fills
     * them before any section is built. addGroupSection, classifyGroup and the sort comparators
     * read them without null checks, so every type they receive must already have an entry.
     */
    Map<EventType, GoalProgress.GoalEvaluation> goalStates = new HashMap<>();
    Map<EventType, GoalProgress.ProgressResult> goalScores = new HashMap<>();

    /**
     * Kept from onCreateOptionsMenu so the notification toggle can swap its icon later; it stays
     * null until the menu has been created.
     */
    private Menu menu;
    /**
     * Set only in share mode: onCreate builds it from the subject and text of a share, and onPause
     * clears it. While it is set, tapping a row or creating a group opens EventActivity with this
     * note instead of the usual screen.
     */
    private String sharedNote = null;

    /**
     * Asks for a group name in a dialog whose keyboard capitalizes each word. Ok passes the
     * trimmed text to createGroup, which does all validation, and Cancel just closes the dialog.
     */
    private void showNewGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Group");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        builder.setView(input);

        builder.setPositiveButton("Ok", (dialog, which) -> createGroup(input.getText().toString().trim()));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        // SOFT_INPUT_STATE_VISIBLE asks for the soft keyboard to open together with the dialog, so
        // typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The name is trimmed and each word is capitalized, so " morning run " becomes "Morning Run".
     * An empty result or an existing group shows a toast and returns before anything is created.
     */
    private void createGroup(String typeName) {
        typeName = WordUtils.capitalize(typeName.trim());

        String toastString = null;
        if (typeName.isEmpty()) {
            toastString = "Empty Group Name";
        } else {
            // Existing groups are found by looking up EventName entities with this name and
            // intersecting them with the EventType set. Any non-empty result counts as a
            // duplicate.
            if (DataAccess.intersect(EventType.FACTORY, DataAccess.find(EventName.FACTORY, typeName)).size() > 0) {
                toastString = "Group Already Exists";
            }
        }

        if (toastString != null) {
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new group starts with these settings: shown on average, goal button shown,
        // newest-first listing, a 30-day deletion window with deletion switched off, one unit per
        // entry named Times, a goal period of 7 days given in seconds through TimeInterval, and
        // lateness forgiveness off. The forgiveness preset is end of day with 3600 seconds.
        EventType newType = DataAccess.create(EventType.FACTORY);
        newType.name.set(typeName);
        newType.showOnAverage.set(true);
        newType.showGoalButton.set(true);
        newType.listOrder.set("newest_to_oldest");
        newType.daysToDelete.set(30);
        newType.deleteOlderEntries.set(false);
        newType.dontSuggestNotes.set(false);
        newType.defaultUnits.set(1.0);
        newType.unitName.set("Times");
        newType.goalEverySeconds.set(new TimeInterval(TimeInterval.IntervalUnit.DAYS, 7L).toSeconds().getAmount());
        newType.forgiveLateness.set(false);
        newType.forgiveLatenessType.set("by_end_of_day");
        newType.forgiveLatenessSeconds.set(3600L);

        // Rebuilds the list so the new group appears at once. markForReload follows, as it does
        // after the other stored changes in this class.
        onResumeExtra();
        markForReload();
        // In share mode the new group gets the shared note right away. Unlike a row tap, this path
        // leaves this activity open.
        if (sharedNote != null) {
            Intent intent = new Intent(EventTypeListActivity.this, EventActivity.class);
            intent.putExtra("event_type", newType.getId());
            intent.putExtra("note", sharedNote);
            intent.putExtra("toast_on_save", "Saved to Timeline");
            startActivity(intent);
        }
    }

    /**
     * Appends a section header with one line of text and no rows. The priority layout uses it when
     * Today has nothing in it.
     */
    private void addMessageRow(String header, String text) {
        View headerView = getLayoutInflater().inflate(R.layout.event_type_table_header, groupTable, false);
        ((TextView) headerView.findViewById(R.id.header_text)).setText(header);
        groupTable.addView(headerView);
        View messageView = getLayoutInflater().inflate(R.layout.event_type_table_message, groupTable, false);
        ((TextView) messageView.findViewById(R.id.message_text)).setText(text);
        groupTable.addView(messageView);
    }

    /**
     * Appends a header and then one row per type in the given order. Each row shows the name, a
     * multi-line info string built below, the goal score and period, a face image and tap
     * handlers. Types whose evaluated goal is not enabled get no image and an invisible score
     * area.
     */
    private void addGroupSection(String header, List<EventType> types) {
        View headerView = getLayoutInflater().inflate(R.layout.event_type_table_header, groupTable, false);
        ((TextView) headerView.findViewById(R.id.header_text)).setText(header);
        groupTable.addView(headerView);

        // Taken once, so the relative times in every row of this section are measured from the
        // same instant. The Last entered line reads the clock again.
        long now = System.currentTimeMillis();

        for (EventType eventType : types) {
            View rowView = getLayoutInflater().inflate(R.layout.event_type_row, groupTable, false);
            ImageView goalImage = rowView.findViewById(R.id.goal_image);
            TextView groupNameText = rowView.findViewById(R.id.group_name);
            TextView groupInfoText = rowView.findViewById(R.id.group_info);
            LinearLayout goalLayout = rowView.findViewById(R.id.goal_layout);
            View goalLayoutSeparator = rowView.findViewById(R.id.goal_layout_separator);
            TextView goalScoreFraction = rowView.findViewById(R.id.goal_score);
            TextView goalScoreDays = rowView.findViewById(R.id.goal_score_time);
            Button addEventButton = rowView.findViewById(R.id.add_button);

            GoalProgress.GoalEvaluation timelineResult = goalStates.get(eventType);

            GoalProgress.ProgressResult progressResult = goalScores.get(eventType);

            String groupInfo = "";

            // A goal row gets a happy face when goalMet is true and a sad one otherwise. Its text
            // depends on the goal direction.
            if (timelineResult.goal.enabled) {
                goalImage.setImageResource(timelineResult.goalMet ? R.drawable.happy : R.drawable.sad);

                // The Met or Unmet "ago" line is added for a met goal, or for an AtMost goal in
                // any state. An unmet AtLeast goal gets its own Unmet line in the branch further
                // down, once its last transition has passed.
                if (timelineResult.goalMet || timelineResult.goal.direction == GoalProgress.Comparison.AtMost) {
                    // Builds the type's full timeline anew here. The entries stored in goalStates
                    // are not used for this line.
                    List<GoalProgress.TimelineEntry> timeline =
                            GoalProgress.buildTimeline(eventType).entries;
                    // Walk back to the most recent past change of goal state
                    for (int i = timeline.size() - 1; i >= 0; i--) {
                        GoalProgress.TimelineEntry entry = timeline.get(i);
                        GoalProgress.TimelineEntry prevEntry = i == 0 ? null : timeline.get(i - 1);
                        // Future entries are skipped, so only past changes count. Example: states
                        // Met, Met, Unmet, Unmet where only the last one is in the future. The
                        // walk skips index 3, sees that index 2 (Unmet) differs from index 1
                        // (Met), and prints "Unmet" with the time since index 2.
                        if (entry.timestamp.getTime() >= now) {
                            continue;
                        }
                        // Reaching the first entry also counts as a change, so a timeline that
                        // never switches state reports the time since its first past entry.
                        if (prevEntry == null || prevEntry.state != entry.state) {
                            groupInfo += (entry.state == GoalProgress.GoalState.Met ? "Met" : "Unmet") + " " + DurationFormatter.formatDuration((now - entry.timestamp.getTime()) / 1000) + " ago\n";
                            break;
                        }
                    }
                }
                // Goals that are not AtLeast report headroom, the units still allowed. Headroom 0
                // prints "No times allowed". Headroom -2 prints the size of the value, 2, as
                // formatted by formatDecimal, followed by "times too many".
                if (timelineResult.goal.direction != GoalProgress.Comparison.AtLeast) {
                    groupInfo +=
                            (timelineResult.headroom == 0 ? "No" : DurationFormatter.formatDecimal(Math.abs(timelineResult.headroom))) + " " +
                                    eventType.unitName.get().toLowerCase() + (timelineResult.headroom >= 0 ? " allowed" : " too many");

                    GoalProgress.TimelineEntry nextEntry = null;
                    // Reports the first entry in the evaluated entries whose headroom is positive.
                    // nextEntry remembers it for the "Met in" check below and stays null when no
                    // entry has positive headroom.
                    for (GoalProgress.TimelineEntry entry : timelineResult.entries) {
                        double headroom = entry.getHeadroom();
                        if (headroom > 0) {
                            nextEntry = entry;
                            groupInfo += "\n" + DurationFormatter.formatDecimal(headroom) + " " + eventType.unitName.get().toLowerCase() + " allowed in " + DurationFormatter.formatDuration((now - entry.timestamp.getTime()) / 1000);
                            break;
                        }
                    }

                    // "Met in" is added only when it would not repeat the time already printed for
                    // the first entry with headroom.
                    if (!timelineResult.goalMet && timelineResult.lastTransition != null && (nextEntry == null || !nextEntry.timestamp.equals(timelineResult.lastTransition.timestamp))) {
                        groupInfo += "\nMet in " + DurationFormatter.formatDuration((now - timelineResult.lastTransition.timestamp.getTime()) / 1000);
                    }
                } else if (timelineResult.lastTransition != null) {
                    // AtLeast goals that have a transition report the work still required, and
                    // where possible when it is due.
                    double workRequired;
                    long lastTransitionTime = timelineResult.lastTransition.timestamp.getTime();
                    // If the last transition is still in the future, the work needed is that
                    // entry's shortfall. Once it has passed, the current shortfall applies and the
                    // time since it passed is shown.
                    if (lastTransitionTime > now) {
                        workRequired = timelineResult.lastTransition.getShortfall();
                    } else {
                        workRequired = timelineResult.shortfall;
                        groupInfo += "Unmet " + DurationFormatter.formatDuration((now - lastTransitionTime) / 1000) + " ago\n";
                    }

                    if (workRequired > 0) {
                        groupInfo += DurationFormatter.formatDecimal(workRequired) + " " + eventType.unitName.get().toLowerCase() + " required";

                        // The "in" part is added only while the transition is still ahead. Once it
                        // has passed, the Unmet line above already gives the time.
                        if (lastTransitionTime > now) {
                            groupInfo += " in " + DurationFormatter.formatDuration((now - lastTransitionTime) / 1000);
                        }
                    }

                    // Find the upcoming entry that needs the most work per remaining day
                    GoalProgress.TimelineEntry maxWorkEntry = null;
                    double maxRemainingWorkPerDay = 0;
                    // The last transition is skipped because its shortfall was already used above.
                    // The running maximum starts at 0, so an entry whose rate is zero or negative
                    // is never picked. A past entry with a positive shortfall has a negative day
                    // count and is therefore never picked either, and maxWorkEntry stays null when
                    // nothing qualifies.
                    for (GoalProgress.TimelineEntry entry : timelineResult.entries) {
                        if (entry.timestamp.equals(timelineResult.lastTransition.timestamp)) {
                            continue;
                        }
                        // Shortfall divided by the days left until the entry. Example: 3 units due
                        // in 1.5 days gives 2 per day.
                        double remainingWorkPerDay =
                                entry.getShortfall() / ((double) (entry.timestamp.getTime() - now) / DateUtils.DAY_IN_MILLIS);
                        if (maxRemainingWorkPerDay < remainingWorkPerDay) {
                            maxRemainingWorkPerDay = remainingWorkPerDay;
                            maxWorkEntry = entry;
                        }
                    }

                    // Adds a second "required in" line for the upcoming entry that needs the
                    // steepest daily rate of work.
                    if (maxWorkEntry != null && !maxWorkEntry.timestamp.equals(timelineResult.lastTransition.timestamp)) {
                        groupInfo += "\n" + DurationFormatter.formatDecimal(maxWorkEntry.getShortfall()) + " " + eventType.unitName.get().toLowerCase() + " required in " + DurationFormatter.formatDuration((now - maxWorkEntry.timestamp.getTime()) / 1000);
                    }
                }

                // The score shows one decimal place, so a metPercent of 87.26 becomes "87.3%". The
                // period is the window length in milliseconds divided by a day and rounded, so
                // 30.4 days shows as "30 days". String.format uses the default locale, so the
                // decimal separator can vary.
                goalScoreFraction.setText(String.format("%.1f%%", progressResult.metPercent));
                goalScoreDays.setText(String.format("%d days",
                        Math.round((double) (progressResult.window.end - progressResult.window.start) / DateUtils.DAY_IN_MILLIS)));

                // Tapping the score area opens GoalInfoActivity for this type.
                goalLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(EventTypeListActivity.this, GoalInfoActivity.class);
                    intent.putExtra("event_type", eventType.getId());
                    startActivity(intent);
                });
            } else {
                // Resource 0 clears the face image. INVISIBLE, unlike GONE, keeps the space of the
                // score area so rows line up.
                goalImage.setImageResource(0);
                goalLayout.setVisibility(View.INVISIBLE);
                goalLayoutSeparator.setVisibility(View.INVISIBLE);
            }

            // Adds the time since the newest entry whenever EarliestEntryCache has one for the
            // type. The line is separated by a newline only when goal text comes before it.
            Long latestTime = EarliestEntryCache.getLatestTime(eventType);
            if (latestTime != null) {
                if (!groupInfo.isEmpty()) {
                    groupInfo += "\n";
                }
                groupInfo += "Last entered " + DurationFormatter.formatDuration((System.currentTimeMillis() - latestTime) / 1000) + " ago";
            }

            groupNameText.setText(eventType.name.get());
            groupInfoText.setText(groupInfo);

            // In share mode a tap sends the note to EventActivity for this type and finishes this
            // activity. Otherwise the tap opens the type's event list.
            setOnTapListener(rowView, () -> {
                if (sharedNote == null) {
                    Intent intent = new Intent(EventTypeListActivity.this, EventListActivity.class);
                    intent.putExtra("event_type", eventType.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(EventTypeListActivity.this, EventActivity.class);
                    intent.putExtra("event_type", eventType.getId());
                    intent.putExtra("note", sharedNote);
                    intent.putExtra("toast_on_save", "Saved to Timeline");
                    startActivity(intent);
                    finish();
                }
            });

            // The add button always opens a new entry for the type and never passes the shared
            // note.
            setOnTapListener(addEventButton, () -> {
                Intent intent = new Intent(EventTypeListActivity.this, EventActivity.class);
                intent.putExtra("event_type", eventType.getId());
                startActivity(intent);
            });

            groupTable.addView(rowView);
        }
    }

    /**
     * Shows the rating dialog when there are at least 100 stored events and the asked_for_rating
     * flag is not yes. The flag is set to yes before the dialog is shown, so later calls return
     * early.
     */
    private void maybeAskForRating() {
        Global global = DataAccess.get(Global.FACTORY, "asked_for_rating");
        String askedForRating = global.value.get();
        long eventCount = Event.FACTORY.count();
        if (eventCount < 100 || askedForRating.equals("yes")) {
            return;
        }
        DataAccess.get(Global.FACTORY, "asked_for_rating").value.set("yes");
        markForReload();

        new RatingDialogFragment().show(getSupportFragmentManager(), "");
    }

    /**
     * Places one type in the priority layout's buckets, and only handles active goals set to
     * least. A low-priority type goes to lowPriorityList whatever its timing. Any other type is
     * placed by its last transition compared with tomorrowTime. Example with the day beginning at
     * 04:00: no transition, or one before the next 04:00, goes to Today. One before the 04:00 a
     * day later goes to Tomorrow, and anything later goes to After Tomorrow.
     */
    public void classifyGroup(List<EventType> lowPriorityList, Calendar tomorrowTime, List<EventType> todayList, List<EventType> tomorrowList, List<EventType> afterTomorrowList, EventType eventType) {
        if (!eventType.goalActive.get() || !eventType.goalLeastOrMost.get().equals("least")) {
            return;
        }
        if (eventType.goalLowPriority.get()) {
            lowPriorityList.add(eventType);
        } else {
            GoalProgress.GoalEvaluation timelineResult = goalStates.get(eventType);
            GoalProgress.TimelineEntry nextEntry = timelineResult.lastTransition;
            if (nextEntry == null || nextEntry.timestamp.getTime() < tomorrowTime.getTimeInMillis()) {
                todayList.add(eventType);
            } else if (timelineResult.lastTransition.timestamp.getTime() < (tomorrowTime.getTimeInMillis() + DateUtils.DAY_IN_MILLIS)) {
                tomorrowList.add(eventType);
            } else {
                afterTomorrowList.add(eventType);
            }
        }
    }

    @Override
    protected void onLongInactive() {
        // Returns the list to its top when the inactivity hook runs.
        groupScrollView.scrollTo(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request codes match the pickers started from onOptionsItemSelected: 1001 is the
        // background picker, 1002 the ringtone picker, 1003 the save document and 1004 the open
        // document.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // OR with 0xFF000000 forces full opacity, so 0x00336699 becomes 0xFF336699. The
            // default color applies when the result has no color extra. The activity is then
            // restarted to show the new background.
            int color = resultData.getIntExtra("color", TimelineApplication.getDefaultColor()) | 0xFF000000;
            TimelineApplication.BackgroundType backgroundType = TimelineApplication.BackgroundType.valueOf(resultData.getStringExtra("background_type"));
            TimelineApplication.setBackground(color, backgroundType);
            markForReload();
            restartActivity();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            Global global = DataAccess.get(Global.FACTORY, "notification_sound_uri");
            Uri uri = resultData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Stored as a string. onOptionsItemSelected parses it back to preselect the sound the
            // next time the picker opens.
            global.value.set(uri.toString());
            markForReload();
        } else if (requestCode == 1003) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri uri = resultData.getData();
            try {
                // The stream is closed in finally even when saving throws. An IOException from
                // opening, saving or closing shows the error toast instead of the success toast.
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                try {
                    DataAccess.save(outputStream);
                } finally {
                    outputStream.close();
                }
                Toast.makeText(this, "Data successfully saved!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Error saving data...", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1004) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri uri = resultData.getData();
            // The load runs only from the second dialog's callback, so two confirmations come
            // before any data changes.
            showConfirmDialog("Loaded data will overwrite existing data. Are you sure?", () ->
                showConfirmDialog("Are you absolutely SURE you want to overwrite your existing data?", () -> {
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        // Existing data is cleared before loading, so the file replaces the
                        // current data instead of merging with it. TimelineApplication.saveData is
                        // called after a full load.
                        DataAccess.reset();
                        try {
                            DataAccess.load(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        TimelineApplication.saveData();
                        onResumeExtra();
                        Toast.makeText(this, "Data successfully loaded!", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // The partly loaded data is dropped and the data saved in timeline.dat
                        // comes back.
                        DataAccess.reset();
                        TimelineApplication.loadData();
                        onResumeExtra();
                        Toast.makeText(this, "Error loading data...", Toast.LENGTH_SHORT).show();
                    }
                }));
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_type_list);

        groupScrollView = findViewById(R.id.group_table_view);
        groupTable = findViewById(R.id.group_table);

        newEventButton = findViewById(R.id.new_event_button);
        TimelineCardView newEventCard = findViewById(R.id.new_event_card);

        orderPriorityButton = findViewById(R.id.order_priority_button);
        orderAlphabeticButton = findViewById(R.id.order_alphabetic_button);
        orderEntryTimeButton = findViewById(R.id.order_entry_time_button);

        orderPriorityDot = findViewById(R.id.order_priority_dot);
        alphabeticDot = findViewById(R.id.order_alphabetic_dot);
        entryTimeDot = findViewById(R.id.order_entry_time_dot);

        hiddenButton = findViewById(R.id.hidden_button);

        setOnTapListener(newEventButton, () -> showNewGroupDialog());

        setOnTapListener(orderPriorityButton, () -> {
            Global global = DataAccess.get(Global.FACTORY, "group_order");
            if (global.value.get().equals("priority")) {
                return;
            }
            global.value.set("priority");
            groupScrollView.scrollTo(0, 0);
            onResumeExtra();
        });

        setOnTapListener(orderAlphabeticButton, () -> {
            Global global = DataAccess.get(Global.FACTORY, "group_order");
            if (global.value.get().equals("alphabetical")) {
                return;
            }
            global.value.set("alphabetical");
            groupScrollView.scrollTo(0, 0);
            onResumeExtra();
        });

        setOnTapListener(orderEntryTimeButton, () -> {
            Global global = DataAccess.get(Global.FACTORY, "group_order");
            if (global.value.get().equals("entry_time")) {
                return;
            }
            global.value.set("entry_time");
            groupScrollView.scrollTo(0, 0);
            onResumeExtra();
        });

        // Switches between listing only hidden groups and only visible ones. The filter in
        // onResumeExtra keeps each type whose hidden flag equals this setting.
        setOnTapListener(hiddenButton, () -> {
            Global global = DataAccess.get(Global.FACTORY, "show_hidden_groups");
            boolean showingHidden = global.value.get().equals("yes");
            global.value.set(showingHidden ? "no" : "yes");
            onResumeExtra();
        });

        Intent sharedIntent = getIntent();
        // A share starts share mode. A subject, when present, comes first followed by a colon and
        // a blank line, so the subject "Recipe" with the text "Bake" gives "Recipe:\n\nBake".
        if (sharedIntent != null && sharedIntent.getAction() != null && sharedIntent.getAction().equals(Intent.ACTION_SEND)) {
            sharedNote = "";
            if (sharedIntent.hasExtra(Intent.EXTRA_SUBJECT)) {
                sharedNote += sharedIntent.getStringExtra(Intent.EXTRA_SUBJECT) + ":\n\n";
            }
            sharedNote += sharedIntent.getStringExtra(Intent.EXTRA_TEXT);
            Toast.makeText(this, "Select Group", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_type_list, menu);

        Global global = DataAccess.get(Global.FACTORY, "disable_notifications");
        boolean disabled = global.value.get().equals("yes");
        MenuItem toggleNotifications = menu.findItem(R.id.toggle_notifications);
        toggleNotifications.setIcon(disabled ? R.drawable.notifications_off : R.drawable.notifications_on);

        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        AlertDialog.Builder builder;
        switch (item.getItemId()) {
            case R.id.day_begins:
                // The day start is stored as minutes since midnight. A stored 270 opens the picker
                // at 4:30, and picking 5:15 stores 315. The picker runs in 12-hour mode.
                int time = TimelineApplication.getDayBegins();
                TimePickerDialog timeDialog = new TimePickerDialog(EventTypeListActivity.this,
                        (dialog, hour, minute) -> {
                            TimelineApplication.setDayBegins(hour * 60 + minute);
                            onResumeExtra();
                        },
                        time / 60, time % 60, false);
                timeDialog.show();
                break;
            case R.id.show_tips:
                new TipDialogFragment().show(getFragmentManager(), "");
                break;
            case R.id.select_notification_sound:
                intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Notification Sound");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

                // The stored sound is passed as the current selection only when the stored value
                // is non-empty.
                Global global = DataAccess.get(Global.FACTORY, "notification_sound_uri");
                String uri = global.value.get();
                if (!uri.isEmpty()) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
                }

                startActivityForResult(intent, 1002);
                break;
            case R.id.load_data_from_file:
                // Load and save let the user choose a file through the document pickers. The
                // results come back to onActivityResult with codes 1004 and 1003.
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-binary");
                startActivityForResult(intent, 1004);
                break;
            case R.id.save_data_to_file:
                intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-binary");
                intent.putExtra(Intent.EXTRA_TITLE, "timeline.dat");
                startActivityForResult(intent, 1003);
                break;
            case R.id.select_background:
                intent = new Intent(this, ColorPickerActivity.class);
                TimelineApplication.BackgroundSettings currentBackgroundSettings = TimelineApplication.getBackground();
                intent.putExtra("color", currentBackgroundSettings.color);
                intent.putExtra("background_type", currentBackgroundSettings.type.toString());
                intent.putExtra("default_color", TimelineApplication.getDefaultColor());
                startActivityForResult(intent, 1001);
                break;
            case R.id.toggle_notifications:
                // disabled holds the old state. The flag is flipped, the icon is set to match the
                // new state, and notifications are rescheduled before the list is rebuilt.
                global = DataAccess.get(Global.FACTORY, "disable_notifications");
                boolean disabled = global.value.get().equals("yes");
                global.value.set(disabled ? "no" : "yes");

                MenuItem toggleNotifications = menu.findItem(R.id.toggle_notifications);
                toggleNotifications.setIcon(disabled ? R.drawable.notifications_on : R.drawable.notifications_off);
                EventTypeNotifier.rescheduleAll(this);

                onResumeExtra();
                markForReload();
                break;
            case R.id.select_transition_animation:
                builder = new AlertDialog.Builder(this);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
                arrayAdapter.add("Fade");
                arrayAdapter.add("None");
                builder.setAdapter(arrayAdapter, (dialog, which) -> {
                    // Index 1 is None; any other index stores fade.
                    if (which != 1) {
                        DataAccess.get(Global.FACTORY, "transition_animation").value.set("fade");
                    } else {
                        DataAccess.get(Global.FACTORY, "transition_animation").value.set("none");
                    }
                }).show();
                break;
            case R.id.select_date_display_format:
                builder = new AlertDialog.Builder(this);
                arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
                arrayAdapter.add("Month/Day");
                arrayAdapter.add("Month.Day");
                arrayAdapter.add("Year/Month/Day");
                arrayAdapter.add("Year.Month.Day");
                builder.setAdapter(arrayAdapter, (dialog, which) -> {
                    // Indexes 1 to 3 pick the matching format. Index 0, or any other index, falls
                    // back to Month/Day with a slash.
                    TimelineApplication.setDateDisplayFormat(which == 1 ? DateDisplayFormat.MONTH_DOT_DATE :
                            (which == 2 ? DateDisplayFormat.YEAR_SLASH_MONTH_SLASH_DATE :
                                    (which == 3 ? DateDisplayFormat.YEAR_DOT_MONTH_DOT_DATE : DateDisplayFormat.MONTH_SLASH_DATE)));
                }).show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharedNote = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        maybeAskForRating();
    }

    @Override
    protected void onResumeExtra() {
        Global global = DataAccess.get(Global.FACTORY, "show_hidden_groups");
        boolean showingHidden = global.value.get().equals("yes");
        hiddenButton.setText(showingHidden ? "Hidden" : "Visible");

        global = DataAccess.get(Global.FACTORY, "group_order");
        String listOrder = global.value.get();

        orderPriorityDot.setVisibility(View.INVISIBLE);
        alphabeticDot.setVisibility(View.INVISIBLE);
        entryTimeDot.setVisibility(View.INVISIBLE);
        // Any group_order value other than alphabetical or entry_time selects the priority dot,
        // and also the priority layout below.
        ImageView currentOrderDot = (listOrder.equals("alphabetical")) ? alphabeticDot :
                ((listOrder.equals("entry_time")) ? entryTimeDot : orderPriorityDot);
        currentOrderDot.setVisibility(View.VISIBLE);

        // Reads the show_hidden_groups setting again for each type and compares it with the type's
        // hidden flag.
        Predicate<EventType> showOnlyRelevant = type -> (DataAccess.get(Global.FACTORY, "show_hidden_groups").value.get().equals("yes") == type.hidden.get());
        EntitySet<EventType> types = DataAccess.getAll(EventType.FACTORY).filter(showOnlyRelevant);

        // goalStates is replaced, while goalScores is updated in place. Both are filled for every
        // listed type before any section reads them.
        goalStates = new HashMap<>();
        types.forEach(eventType -> {
            goalStates.put(eventType, GoalProgress.evaluateGoal(eventType));
            goalScores.put(eventType, GoalProgress.computeProgressForRange(eventType));
        });

        if (listOrder.equals("alphabetical")) {
            List<EventType> sortedTypes = types.sorted((type1, type2) -> type1.name.get().compareToIgnoreCase(type2.name.get()));
            groupTable.removeAllViews();
            addGroupSection("Alphabetical", sortedTypes);
        } else if (listOrder.equals("entry_time")) {
            // Newest entry first. A type without entries counts as time 0 and sorts after every
            // type that has one.
            List<EventType> sortedTypes = types.sorted((o1, o2) -> {
                Long timeA = EarliestEntryCache.getLatestTime(o1);
                Long timeB = EarliestEntryCache.getLatestTime(o2);
                return Long.compare(timeB == null ? 0 : timeB, timeA == null ? 0 : timeA);
            });
            groupTable.removeAllViews();
            addGroupSection("By Entry Time", sortedTypes);
        } else {
            List<EventType> todayList = new LinkedList<>();
            List<EventType> tomorrowList = new LinkedList<>();
            List<EventType> lowPriorityList = new LinkedList<>();
            List<EventType> afterTomorrowList = new LinkedList<>();

            // Next time the day begins; goals due before it count as today
            long now = System.currentTimeMillis();
            Calendar tomorrowTime = Calendar.getInstance();
            int dayBegins = TimelineApplication.getDayBegins();
            tomorrowTime.set(Calendar.HOUR_OF_DAY, dayBegins / 60);
            tomorrowTime.set(Calendar.MINUTE, dayBegins % 60);
            // If today's day-begin time has already passed, the next one is tomorrow. With the day
            // beginning at 04:00, a now of 10:00 gives 04:00 the next day, and a now of 02:00
            // gives 04:00 today.
            if (tomorrowTime.getTimeInMillis() < now) {
                tomorrowTime.add(Calendar.DATE, 1);
            }

            types.forEach(eventType -> classifyGroup(lowPriorityList, tomorrowTime, todayList, tomorrowList, afterTomorrowList, eventType));

            // Unmet goals sort before met ones. Within each group, earlier last transitions come
            // first. Types without a transition follow those that have one and are ordered by name
            // among themselves.
            Comparator<EventType> goalSort = (o1, o2) -> {
                GoalProgress.GoalEvaluation timelineResult1 = goalStates.get(o1);
                GoalProgress.GoalEvaluation timelineResult2 = goalStates.get(o2);
                Integer met1 = timelineResult1.goalMet ? 1 : 0;
                Integer met2 = timelineResult2.goalMet ? 1 : 0;

                if (!met1.equals(met2)) {
                    return met1.compareTo(met2);
                }

                if (timelineResult1.lastTransition == null && timelineResult2.lastTransition == null) {
                    return o1.name.get().compareToIgnoreCase(o2.name.get());
                }

                if (timelineResult1.lastTransition == null) {
                    return 1;
                } else if (timelineResult2.lastTransition == null) {
                    return -1;
                }

                return timelineResult1.lastTransition.timestamp.compareTo(timelineResult2.lastTransition.timestamp);
            };
            Collections.sort(afterTomorrowList, goalSort);
            Collections.sort(todayList, goalSort);
            Collections.sort(tomorrowList, goalSort);

            List<EventType> mostList = new LinkedList<>();
            List<EventType> mostNoList = new LinkedList<>();
            // Active goals set to most are split by current headroom, whatever their low-priority
            // flag. Positive headroom goes to Allowed, and zero or negative goes to Not Allowed.
            types.forEach(eventType -> {
                if (!eventType.goalActive.get() || !eventType.goalLeastOrMost.get().equals("most")) {
                    return;
                }
                GoalProgress.GoalEvaluation timelineResult = goalStates.get(eventType);
                if (timelineResult.headroom > 0) {
                    mostList.add(eventType);
                } else {
                    mostNoList.add(eventType);
                }
            });

            // Orders "most" goals by the first entry whose headroom is positive, earliest first.
            // Types with no such entry go last, and two of them compare by name.
            Comparator<EventType> mostSort = (o1, o2) -> {
                // Orders types by the first evaluated entry with positive headroom, earliest
                // first. Types with no such entry go last, and two of them compare by name.
                GoalProgress.GoalEvaluation timelineResult1 = goalStates.get(o1);
                GoalProgress.GoalEvaluation timelineResult2 = goalStates.get(o2);
                Timestamp time1 = null;
                for (GoalProgress.TimelineEntry entry : timelineResult1.entries) {
                    if (entry.getHeadroom() > 0) {
                        time1 = entry.timestamp;
                        break;
                    }
                }
                Timestamp time2 = null;
                for (GoalProgress.TimelineEntry entry : timelineResult2.entries) {
                    if (entry.getHeadroom() > 0) {
                        time2 = entry.timestamp;
                        break;
                    }
                }
                if (time1 == null && time2 == null) {
                    return o1.name.get().compareToIgnoreCase(o2.name.get());
                }

                if (time1 == null) {
                    return 1;
                } else if (time2 == null) {
                    return -1;
                }

                return time1.compareTo(time2);
            };
            Collections.sort(mostList, mostSort);
            Collections.sort(mostNoList, mostSort);

            // Types without an active goal are sorted by name, ignoring case.
            List<EventType> noList = types.filter(eventType -> !eventType.goalActive.get())
                    .sorted((o1, o2) -> o1.name.get().compareToIgnoreCase(o2.name.get()));

            // Sections are added in a fixed order. Today is the only section shown when empty, and
            // its message mentions hidden groups while those are being shown.
            groupTable.removeAllViews();
            if (!todayList.isEmpty()) {
                addGroupSection("Today", todayList);
            } else {
                addMessageRow("Today", "Nothing " + (showingHidden ? "(hidden) " : "") + "to do today!");
            }

            if (!tomorrowList.isEmpty()) {
                addGroupSection("Tomorrow", tomorrowList);
            }
            if (!afterTomorrowList.isEmpty()) {
                addGroupSection("After Tomorrow", afterTomorrowList);
            }
            if (!lowPriorityList.isEmpty()) {
                addGroupSection("Low Priority", lowPriorityList);
            }
            if (!mostList.isEmpty()) {
                addGroupSection("Allowed", mostList);
            }
            if (!mostNoList.isEmpty()) {
                addGroupSection("Not Allowed", mostNoList);
            }
            if (!noList.isEmpty()) {
                addGroupSection("No Goal", noList);
            }
        }

        global = DataAccess.get(Global.FACTORY, "shown_tips");
        // The tips dialog opens on every rebuild until shown_tips is set to yes.
        if (!global.value.get().equals("yes")) {
            new TipDialogFragment().show(getFragmentManager(), "");
        }
    }
}
