/*
 * Lets the user edit one event type's stored settings: display and note options, automatic
 * cleanup, deletion, and a goal with its notification, start point, units and lateness rules.
 * onCreate reads the type id from the launching intent, loads the EventType, binds every view,
 * wires the general controls and then calls setupGoalSettings for the goal controls. Most handlers
 * write to the shared settings object, call markForReload, and then call onResumeExtra.
 * onResumeExtra loads the type again by id and redraws goal labels, checkbox states and visibility
 * from the stored values. The three deletion actions run behind confirmation dialogs and reset
 * EarliestEntryCache for the type.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;
import com.raltalix.timeline.store.EntitySet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the loaded event type in settings and redraws from it, so the views never hold state of
 * their own beyond what onResumeExtra restores.
 */
public class EventTypeSettingsActivity extends BaseActivity {

    /**
     * Taken from the "event_type" intent extra, with 0 when the extra is absent; kept so
     * onResumeExtra can load the type again.
     */
    private Integer eventTypeId;
    /**
     * Replaced by a fresh DataAccess.find result on each onResumeExtra, so handlers always write
     * to the most recently loaded instance.
     */
    private EventType settings;

    private Button deleteDaysButton;
    private CheckBox deleteOlderEntriesCheckbox;
    private CheckBox showGoalCheckbox;
    private Button closeButton;
    private Button renameButton;
    private Button hideEventTypeButton;
    private Button deleteButton;
    private Button deleteEventTypeButton;
    private Button deleteOlderThanButton;
    private Button deleteAllEntriesButton;
    private LinearLayout bottomLayout;
    private LinearLayout deleteLayout;
    private Button closeDeleteLayoutButton;
    private CheckBox suggestNotesCheckbox;

    private LinearLayout goalSpecLayout;
    private TimelineCardView goalSettingsCard;
    private CheckBox goalActiveCheckbox;
    private CheckBox notifyCheckbox;
    private Button notifyHoursButton;
    private CheckBox persistNotificationCheckbox;
    private CheckBox countPartiallyMetCheckbox;
    private CheckBox lowPriorityCheckbox;
    private Button leastOrMostButton;
    private Button timesButton;
    private Button everyButton;
    private CheckBox goalStartCheckbox;
    private TextView goalStartLabel;
    private Button goalStartButton;

    private Button unitNameButton;
    private Button defaultUnitsButton;
    private Button convertUnitsButton;
    private Button forgiveLatenessButton;
    private CheckBox forgiveLatenessCheckbox;

    /**
     * Must run after the views are bound in onCreate, because the listeners it installs reference
     * the goal checkboxes and buttons.
     */
    private void setupGoalSettings() {
        // The trySet calls give each goal field a starting value, while the handlers below change
        // the fields through set.
        settings.goalActive.trySet(false);
        settings.goalNotify.trySet(true);
        settings.persistNotification.trySet(false);
        settings.goalNotifyTimeMethod.trySet("seconds_before");
        settings.goalNotifySecondsBefore.trySet(0L);
        // Time of day is held as minutes since midnight: 20*60 = 1200, which the picker below
        // splits into hour 20 and minute 0.
        settings.goalNotifyTimeOfDay.trySet(20*60);
        settings.goalLeastOrMost.trySet("least");
        settings.goalTimes.trySet(1.0);
        settings.goalStart.trySet("last_days");
        settings.goalStartLastDays.trySet(30);
        settings.defaultUnits.trySet(1.0);
        settings.unitName.trySet("Times");

        // Toggling the goal redraws right away, because onResumeExtra shows or hides the notify
        // and start controls based on this checkbox.
        goalActiveCheckbox.setOnClickListener(v -> {
            boolean goalActive = ((CheckBox) v).isChecked();
            settings.goalActive.set(goalActive);
            markForReload();
            onResumeExtra();
        });

        notifyCheckbox.setOnClickListener(v -> {
            boolean notify = ((CheckBox) v).isChecked();
            settings.goalNotify.set(notify);
            markForReload();
            onResumeExtra();
        });

        // No redraw is needed here since this checkbox affects no other view.
        persistNotificationCheckbox.setOnClickListener(v -> {
            boolean notify = ((CheckBox) v).isChecked();
            settings.persistNotification.set(notify);
            markForReload();
        });

        countPartiallyMetCheckbox.setOnClickListener(v -> {
            boolean countPartial = ((CheckBox) v).isChecked();
            settings.countPartiallyMetGoal.set(countPartial);
            markForReload();
        });

        forgiveLatenessCheckbox.setOnClickListener(v -> {
            boolean forgiveLateness = ((CheckBox) v).isChecked();
            settings.forgiveLateness.set(forgiveLateness);
            markForReload();
        });

        lowPriorityCheckbox.setOnClickListener(v -> {
            boolean lowPriority = ((CheckBox) v).isChecked();
            settings.goalLowPriority.set(lowPriority);
            markForReload();
        });

        setOnTapListener(leastOrMostButton, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item 0 maps to "least" and any other index to "most".
            builder.setItems(R.array.least_or_most_choices, (dialog, which) -> {
                settings.goalLeastOrMost.set(which == 0 ? "least" : "most");
                markForReload();
                // An at-most goal drops any custom notify timing and the persistent notification,
                // resetting both the stored field and the visible checkbox, because onResumeExtra
                // hides those controls for at-most goals.
                if (which == 1) {
                    settings.goalNotifyTimeMethod.set("seconds_before");
                    settings.goalNotifySecondsBefore.set(0L);
                    persistNotificationCheckbox.setChecked(false);
                    settings.persistNotification.set(false);
                }
                onResumeExtra();
            });
            builder.show();
        });

        setOnTapListener(timesButton, () -> {
            // The current target is prefilled as text by concatenating it with an empty string.
            showDoubleInputDialog("How many " + settings.unitName.get() + "?", settings.goalTimes.get() + "", (val) -> {
                settings.goalTimes.set(val);
                markForReload();
                onResumeExtra();
            });
        });

        setOnTapListener(everyButton, () -> {
            // The stored interval is in seconds; it is converted to the largest fitting unit from
            // everyUnits for the picker, and the result is converted back to seconds before it is
            // saved.
            IntervalPickerDialog.create(new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.goalEverySeconds.get()).toLargestUnit(everyUnits), everyUnits, timeInterval -> {
                settings.goalEverySeconds.set(timeInterval.toSeconds().getAmount());
                markForReload();
                onResumeExtra();
            }).show(getFragmentManager(), "");
        });

        setOnTapListener(closeButton, this::finish);

        // The three list items map to which 0, 1 and 2 in the switch below, with item 0 handled by
        // the default branch.
        setOnTapListener(notifyHoursButton, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            arrayAdapter.add("When Goal is Unmet");
            arrayAdapter.add("Before Goal is Unmet");
            arrayAdapter.add("Time of Day");
            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                switch (which) {
                    case 1:
                        // Item 1 sets the method to "seconds_before" with a chosen lead time,
                        // using notifyUnits for the picker.
                        IntervalPickerDialog.create(new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.goalNotifySecondsBefore.get()).toLargestUnit(notifyUnits), notifyUnits, timeInterval -> {
                            settings.goalNotifyTimeMethod.set("seconds_before");
                            settings.goalNotifySecondsBefore.set(timeInterval.toSeconds().getAmount());
                            markForReload();
                            onResumeExtra();
                        }).show(getFragmentManager(), "");
                        break;
                    case 2:
                        int time = settings.goalNotifyTimeOfDay.get();
                        // The stored minutes are split back into hour and minute; for example,
                        // 1230 becomes hour 20 and minute 30.
                        int hour = time / 60;
                        int minute = time % 60;
                        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minuteOfHour) -> {
                            settings.goalNotifyTimeMethod.set("time_of_day");
                            settings.goalNotifyTimeOfDay.set(hourOfDay * 60 + minuteOfHour);
                            markForReload();
                            onResumeExtra();
                        }, hour, minute, false);
                        timePickerDialog.show();
                        break;
                    // Item 0, and any unexpected index, means notifying exactly when the goal
                    // state is reached, which is "seconds_before" with zero seconds.
                    default:
                        settings.goalNotifyTimeMethod.set("seconds_before");
                        settings.goalNotifySecondsBefore.set(0L);
                        markForReload();
                        onResumeExtra();
                        break;
                }
            });
            builder.show();
        });

        setOnTapListener(goalStartButton, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            arrayAdapter.add("From First Entry");
            arrayAdapter.add("For Last X Days");
            arrayAdapter.add("From Point in Time");
            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                // Index 0 falls to the default branch, which stores "first_entry"; 1 is a day
                // count, and 2 is a picked date and time.
                switch (which) {
                    case 1:
                        showIntegerInputDialog("Days", settings.goalStartLastDays.get() + "", days -> {
                            settings.goalStart.set("last_days");
                            settings.goalStartLastDays.set(days);
                            markForReload();
                            onResumeExtra();
                        });
                        break;
                    case 2:
                        Calendar now = Calendar.getInstance();
                        // chosen starts as the current moment, and the two pickers overwrite its
                        // date, hour and minute in turn, so the value is saved only after both
                        // dialogs are confirmed.
                        Calendar chosen = Calendar.getInstance();
                        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                            chosen.set(Calendar.YEAR, year);
                            chosen.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // DatePickerDialog reports a zero-based month, which matches
                            // Calendar.MONTH directly.
                            chosen.set(Calendar.MONTH, monthOfYear);
                            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view2, hourOfDay, minute) -> {
                                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                chosen.set(Calendar.MINUTE, minute);
                                settings.goalStart.set("time");
                                // The start is stored as epoch milliseconds, which onResumeExtra
                                // turns back into a Date for the label.
                                settings.goalStartTime.set(chosen.getTimeInMillis());
                                markForReload();
                                onResumeExtra();
                            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
                            timePickerDialog.show();
                        };
                        // The date picker opens on today's date, and the time picker opens on the
                        // current hour and minute.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                        break;
                    default:
                        settings.goalStart.set("first_entry");
                        markForReload();
                        onResumeExtra();
                        break;
                }
            });
            builder.show();
        });
    }

    /**
     * The delete panel and the bottom panel are shown one at a time, and this restores the normal
     * state.
     */
    private void showBottomPanel() {
        deleteLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBeforeReload() {
        // The entry-time cache for this type is cleared before any reload, so goal results are
        // recomputed from current entries.
        EarliestEntryCache.resetEventType(this, settings);
    }

    @Override
    protected void onLongInactive() {
        openEventTypeList();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open delete panel, and leaves the screen only when no panel is
        // open.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            showBottomPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventTypeId = getIntent().getIntExtra("event_type", 0);
        // The type is loaded before setContentView because the title is built from its name.
        settings = DataAccess.find(EventType.FACTORY, eventTypeId);

        setContentView(R.layout.activity_event_type_settings);
        setTitle(settings.name.get() + " Settings");

        deleteDaysButton = findViewById(R.id.delete_days_button);
        deleteOlderEntriesCheckbox = findViewById(R.id.delete_older_entries_checkbox);
        showGoalCheckbox = findViewById(R.id.show_goal_checkbox);
        closeButton = findViewById(R.id.close_button);
        renameButton = findViewById(R.id.rename_event_type);
        hideEventTypeButton = findViewById(R.id.hide_event_type);
        deleteButton = findViewById(R.id.delete_button);
        deleteEventTypeButton = findViewById(R.id.delete_event_type);
        deleteOlderThanButton = findViewById(R.id.delete_older_than);
        deleteAllEntriesButton = findViewById(R.id.delete_all_entries);
        bottomLayout = findViewById(R.id.bottom_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        closeDeleteLayoutButton = findViewById(R.id.close_delete_layout);
        suggestNotesCheckbox = findViewById(R.id.suggest_notes);
        goalSpecLayout = findViewById(R.id.goal_spec_layout);
        goalSettingsCard = findViewById(R.id.goal_settings_card);
        goalActiveCheckbox = findViewById(R.id.goal_active_checkbox);
        notifyCheckbox = findViewById(R.id.notify_checkbox);
        notifyHoursButton = findViewById(R.id.notify_hours_button);
        persistNotificationCheckbox = findViewById(R.id.persist_notification_while_unmet);
        countPartiallyMetCheckbox = findViewById(R.id.count_partially_met_goal);
        lowPriorityCheckbox = findViewById(R.id.low_priority_checkbox);
        leastOrMostButton = findViewById(R.id.least_or_most_button);
        timesButton = findViewById(R.id.times_button);
        everyButton = findViewById(R.id.every_button);
        goalStartCheckbox = findViewById(R.id.goal_start_checkbox);
        goalStartLabel = findViewById(R.id.goal_start_label);
        goalStartButton = findViewById(R.id.goal_start_button);
        unitNameButton = findViewById(R.id.unit_name_button);
        defaultUnitsButton = findViewById(R.id.default_units_button);
        convertUnitsButton = findViewById(R.id.convert_units_button);
        forgiveLatenessCheckbox = findViewById(R.id.forgive_lateness_checkbox);
        forgiveLatenessButton = findViewById(R.id.forgive_lateness_button);

        // The delete panel starts hidden until the delete button opens it.
        deleteLayout.setVisibility(View.GONE);
        // 60 days is offered as the starting retention period, shown on the button as "60 Days".
        settings.daysToDelete.trySet(60);
        settings.deleteOlderEntries.trySet(false);
        deleteDaysButton.setText(settings.daysToDelete.get() + " Days");
        // These three controls are set only here from the stored values, because onResumeExtra
        // does not refresh them.
        if (settings.showGoalButton.get()) {
            showGoalCheckbox.setChecked(true);
        }
        if (!settings.dontSuggestNotes.get()) {
            suggestNotesCheckbox.setChecked(true);
        }
        if (settings.hidden.get()) {
            hideEventTypeButton.setText("Unhide");
        }

        // Turning automatic deletion on needs confirmation; if the dialog is declined, the
        // checkbox is unchecked again and nothing is stored.
        deleteOlderEntriesCheckbox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                showConfirmDialog("Are you sure you want entries older than " + settings.daysToDelete.get() + " days to be automatically deleted?", () -> {
                    settings.deleteOlderEntries.set(true);
                    markForReload();
                }, () -> deleteOlderEntriesCheckbox.setChecked(false));
            } else {
                settings.deleteOlderEntries.set(false);
                markForReload();
            }
        });

        deleteDaysButton.setOnClickListener(v -> {
            // A new day count turns automatic deletion off, so the user has to confirm again with
            // the new number, and onResumeExtra then unchecks the box.
            showIntegerInputDialog("How many days to show?", settings.daysToDelete.get() + "", integer -> {
                settings.daysToDelete.set(integer);
                deleteDaysButton.setText(integer + " Days");
                settings.deleteOlderEntries.set(false);
                markForReload();
                onResumeExtra();
            });
        });

        // Hiding the goal button also deactivates the goal, so a goal is never left running
        // without its controls on screen.
        showGoalCheckbox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                settings.showGoalButton.set(true);
            } else {
                settings.showGoalButton.set(false);
                settings.goalActive.set(false);
            }
            markForReload();
            onResumeExtra();
        });

        suggestNotesCheckbox.setOnClickListener(v -> {
            boolean suggest = ((CheckBox) v).isChecked();
            // The field is stored inverted: a checked box means dontSuggestNotes is false.
            settings.dontSuggestNotes.set(!suggest);
            markForReload();
        });

        setOnTapListener(renameButton, () -> {
            final String prevName = settings.name.get();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Rename " + prevName);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setText(prevName);
            alert.setView(input);
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                final String newName = input.getText().toString();
                // The name is stored exactly as typed, without trimming, and the title changes to
                // the bare name rather than the " Settings" form set in onCreate.
                settings.name.set(newName);
                setTitle(newName);
                markForReload();
            });
            alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());
            alert.show();
        });

        // Each tap flips the hidden flag and sets the button label to the action that would undo
        // it.
        setOnTapListener(hideEventTypeButton, () -> {
            if (settings.hidden.get()) {
                settings.hidden.set(false);
                hideEventTypeButton.setText("Hide");
            } else {
                settings.hidden.set(true);
                hideEventTypeButton.setText("Unhide");
            }
            markForReload();
        });

        // Opening the delete panel hides the bottom panel, so back or the close button is needed
        // to return.
        setOnTapListener(deleteButton, () -> {
            bottomLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        });

        setOnTapListener(deleteEventTypeButton, () -> {
            showBottomPanel();
            showConfirmDialog("Are you sure you want to delete the group?", () -> {
                // The entries are gathered before the type is deleted, so they can still be
                // checked afterwards.
                final EntitySet<Event> entitiesToDelete = settings.event.all();

                // The goal is turned off and the cache reset while the type still exists, before
                // settings.delete runs.
                settings.goalActive.set(false);
                EarliestEntryCache.resetEventType(this, settings);
                settings.delete();
                // Entries left without a group are removed as well
                entitiesToDelete.forEach(event -> {
                    if (event.eventType.isEmpty()) {
                        event.delete();
                    }
                });

                markForReload();

                // Leaves for the list, because this screen's event type no longer exists. The
                // screens of the deleted group above the list are closed, so back can't reach them.
                Intent startIntent = new Intent(this, EventTypeListActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            });
        });

        setOnTapListener(deleteAllEntriesButton, () -> {
            showBottomPanel();
            showConfirmDialog("Are you sure you want to delete all entries in the group?", () -> {
                final EntitySet<Event> entitiesToDelete = settings.event.all();
                // The count is read before deleteAll so the toast can report how many entries were
                // removed.
                int numEntries = entitiesToDelete.size();
                entitiesToDelete.deleteAll();
                Toast.makeText(this, numEntries + " Entries Removed", Toast.LENGTH_SHORT).show();
                EarliestEntryCache.resetEventType(this, settings);
                markForReload();
            });
        });

        setOnTapListener(deleteOlderThanButton, () -> {
            showBottomPanel();
            // The prompt starts empty, and confirmation is asked only after a day count has been
            // entered.
            showIntegerInputDialog("How many days old?", "", days -> {
                showConfirmDialog("Are you sure you want to delete all entries in the group older than " + days + " days?", () -> {
                    // For 7 days the cutoff is now minus 7 × 86,400,000 = 604,800,000 ms; only
                    // entries strictly earlier than that are removed, and 0 days removes every
                    // entry timed before now.
                    long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * days;
                    final EntitySet<Event> entitiesToDelete = settings.event.all().filter(e -> e.time.get() < cutoff);
                    int numEntries = entitiesToDelete.size();
                    entitiesToDelete.deleteAll();
                    Toast.makeText(this, numEntries + " Entries Removed", Toast.LENGTH_SHORT).show();
                    EarliestEntryCache.resetEventType(this, settings);
                    markForReload();
                });
            });
        });

        setOnTapListener(closeButton, this::finish);

        // Closing the delete panel restores the bottom panel, the same as pressing back while it
        // is open.
        setOnTapListener(closeDeleteLayoutButton, this::showBottomPanel);

        setupGoalSettings();

        setOnTapListener(unitNameButton, () -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Set Units");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setText(settings.unitName.get());
            alert.setView(input);
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                // Unlike the type name, the unit name is trimmed; it also appears in the target
                // button, the default-units button and the "How many" prompt.
                String newName = input.getText().toString().trim();
                settings.unitName.set(newName);
                markForReload();
                onResumeExtra();
            });
            alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());
            alert.show();
        });

        setOnTapListener(defaultUnitsButton, () -> {
            showDoubleInputDialog("Units Default", settings.defaultUnits.get() + "", value -> {
                settings.defaultUnits.set(value);
                markForReload();
                onResumeExtra();
            });
        });

        setOnTapListener(convertUnitsButton, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            arrayAdapter.add("Multiply All Entry Units");
            arrayAdapter.add("Divide All Entry Units");
            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                showDoubleInputDialog((which == 0 ? "Multiply" : "Divide") + " All Entry Units by...", "", value -> {
                   // Zero is rejected for both operations before any confirmation is shown, and no
                   // entry is changed.
                   if (value == 0) {
                       Toast.makeText(this, "Cannot " + (which == 0 ? "multiply" : "divide") + " by zero.", Toast.LENGTH_SHORT).show();
                       return;
                   }
                   showConfirmDialog("Okay to " + (which == 0 ? "multiply" : "divide") + " all entry units by " + value + "?", () -> {
                       settings.event.all().forEach(event -> {
                           // Each entry's unit total is read and written for this type, so a
                           // 3-unit entry divided by 2 becomes 1.5 and multiplied by 2 becomes 6.
                           double units = event.unitTotal.getValue(settings);
                           event.unitTotal.set(settings, which == 0 ? (units * value) : (units / value));
                       });
                       markForReload();
                       onResumeExtra();
                       Toast.makeText(this, "All entry units " + (which == 0 ? "multiplied" : "divided") + " by " + value, Toast.LENGTH_SHORT).show();
                   });
                });
            });
            builder.show();
        });

        setOnTapListener(forgiveLatenessButton, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            arrayAdapter.add("By End of Day");
            arrayAdapter.add("By...");
            // Index 0, or any other value besides 1, picks end of day; index 1 asks for an
            // interval in forgiveUnits.
            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                switch (which) {
                    case 1:
                        IntervalPickerDialog.create(new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.forgiveLatenessSeconds.get()).toLargestUnit(forgiveUnits), forgiveUnits, timeInterval -> {
                            // Picking either option also turns forgiveness on, in addition to
                            // setting its type.
                            settings.forgiveLateness.set(true);
                            settings.forgiveLatenessType.set("by_interval");
                            settings.forgiveLatenessSeconds.set(timeInterval.toSeconds().getAmount());
                            markForReload();
                            onResumeExtra();
                        }).show(getFragmentManager(), "");
                        break;
                    default:
                        settings.forgiveLateness.set(true);
                        settings.forgiveLatenessType.set("by_end_of_day");
                        markForReload();
                        onResumeExtra();
                        break;
                }
            });
            builder.show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.show_tips) {
            // The tips dialog is shown, and the item is still passed on to the superclass.
            new TipDialogFragment().show(getFragmentManager(), "");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResumeExtra() {
        // The type is loaded again by id so every label reflects what was just stored, not a stale
        // in-memory copy.
        settings = DataAccess.find(EventType.FACTORY, eventTypeId);

        // The goal's direction and enabled state are taken from GoalProgress's evaluation, not
        // from the raw fields, so the labels match how the goal is actually computed.
        GoalProgress.GoalEvaluation goalStatus = GoalProgress.evaluateGoal(settings);

        // The checkboxes mirror the stored flags on each redraw, which also undoes checkbox
        // changes that a handler cleared in the store.
        goalActiveCheckbox.setChecked(settings.goalActive.get());
        notifyCheckbox.setChecked(settings.goalNotify.get());
        persistNotificationCheckbox.setChecked(settings.persistNotification.get());
        countPartiallyMetCheckbox.setChecked(settings.countPartiallyMetGoal.get());
        lowPriorityCheckbox.setChecked(settings.goalLowPriority.get());
        deleteOlderEntriesCheckbox.setChecked(settings.deleteOlderEntries.get());
        if (settings.showGoalButton.get()) {
            goalSpecLayout.setVisibility(View.VISIBLE);
            goalSettingsCard.setVisibility(View.VISIBLE);
        } else {
            goalSpecLayout.setVisibility(View.GONE);
            goalSettingsCard.setVisibility(View.GONE);
        }
        // This reads the checkbox that was just set from goalActive, so it follows the stored
        // value.
        if (goalActiveCheckbox.isChecked()) {
            notifyCheckbox.setVisibility(View.VISIBLE);
            // The start checkbox is made INVISIBLE rather than GONE while the goal is active, so
            // it keeps its space in the layout.
            goalStartCheckbox.setVisibility(View.INVISIBLE);
            goalStartLabel.setVisibility(View.VISIBLE);
            goalStartButton.setVisibility(View.VISIBLE);
        } else {
            notifyCheckbox.setVisibility(View.GONE);
            goalStartCheckbox.setVisibility(View.GONE);
            goalStartLabel.setVisibility(View.GONE);
            goalStartButton.setVisibility(View.GONE);
        }

        String unmetOrMetBefore;
        // Direction comes from the GoalProgress evaluation, and it chooses both the button label
        // and whether the wording below says "Unmet" or "Met".
        if (goalStatus.goal.direction == GoalProgress.Comparison.AtLeast) {
            leastOrMostButton.setText("At Least");
            notifyCheckbox.setText("Notify Me");
            unmetOrMetBefore = "Unmet";
        } else {
            leastOrMostButton.setText("At Most");
            notifyCheckbox.setText("Notify Me when Goal is Met");
            unmetOrMetBefore = "Met";
        }

        // Notify timing, partial counting, low priority and lateness forgiveness are offered only
        // for an enabled at-least goal.
        if (goalStatus.goal.direction == GoalProgress.Comparison.AtLeast && goalStatus.goal.enabled) {
            notifyHoursButton.setVisibility(View.VISIBLE);
            countPartiallyMetCheckbox.setVisibility(View.VISIBLE);
            lowPriorityCheckbox.setVisibility(View.VISIBLE);
            forgiveLatenessCheckbox.setVisibility(View.VISIBLE);
            forgiveLatenessButton.setVisibility(View.VISIBLE);
        } else {
            notifyHoursButton.setVisibility(View.GONE);
            countPartiallyMetCheckbox.setVisibility(View.GONE);
            lowPriorityCheckbox.setVisibility(View.GONE);
            forgiveLatenessCheckbox.setVisibility(View.GONE);
            forgiveLatenessButton.setVisibility(View.GONE);
        }

        // Persisting a notification is offered only when the at-least goal also notifies.
        if (goalStatus.goal.direction == GoalProgress.Comparison.AtLeast && goalStatus.goal.enabled && goalStatus.goal.notifies) {
            persistNotificationCheckbox.setVisibility(View.VISIBLE);
        } else {
            persistNotificationCheckbox.setVisibility(View.GONE);
        }

        String timeMethod = settings.goalNotifyTimeMethod.get();
        // Any method other than "seconds_before" is shown as a time of day.
        if (timeMethod.equals("seconds_before")) {
            if (settings.goalNotifySecondsBefore.get() == 0) {
                notifyHoursButton.setText("When Goal is " + unmetOrMetBefore);
            } else {
                TimeInterval interval = new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.goalNotifySecondsBefore.get()).toLargestUnit(notifyUnits);
                notifyHoursButton.setText(interval.toString() + " Before Goal is " + unmetOrMetBefore);
            }
        } else {
            int time = settings.goalNotifyTimeOfDay.get();
            int hour = time / 60;
            int minute = time % 60;
            // Hours are shown in 12-hour form: 785 minutes gives hour 13 and minute 5, shown as
            // "1:05 PM"; hour 0 shows as 12 AM, and hour 12 as 12 PM.
            notifyHoursButton.setText(String.format("%d:%02d %s", hour == 0 ? 12 : (hour > 12 ? hour - 12 : hour), minute, hour >= 12 ? "PM" : "AM"));
        }

        double times = settings.goalTimes.get();
        timesButton.setText(DurationFormatter.formatDecimal(times) + " " + settings.unitName.get());
        everyButton.setText("Every " + new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.goalEverySeconds.get()).toLargestUnit(everyUnits).format(false));
        String startType = settings.goalStart.get();
        // Unknown start values fall back to the "From First Entry" label.
        switch (startType) {
            case "last_days":
                goalStartButton.setText("For Last " + settings.goalStartLastDays.get() + " Days");
                break;
            case "time":
                Date date = new Date(settings.goalStartTime.get());
                // The pattern uses the device's default locale, and the AM/PM marker it produces
                // is lowercased on the next line.
                SimpleDateFormat df = new SimpleDateFormat("MMM d h:mma");
                String dateText = df.format(date);
                dateText = dateText.replace("PM", "pm").replace("AM", "am");
                goalStartButton.setText("From " + dateText);
                break;
            default:
                goalStartButton.setText("From First Entry");
                break;
        }

        unitNameButton.setText(settings.unitName.get());
        defaultUnitsButton.setText(DurationFormatter.formatDecimal(settings.defaultUnits.get()) + " " + settings.unitName.get());
        // This is the only place the forgive checkbox is refreshed, so it picks up the "true" set
        // by the lateness menu.
        forgiveLatenessCheckbox.setChecked(settings.forgiveLateness.get());

        // Any type other than by_end_of_day is shown as an interval of forgiveLatenessSeconds.
        if (settings.forgiveLatenessType.get().equals("by_end_of_day")) {
            forgiveLatenessButton.setText("By End of Day");
        } else {
            TimeInterval interval = new TimeInterval(TimeInterval.IntervalUnit.SECONDS, settings.forgiveLatenessSeconds.get()).toLargestUnit(forgiveUnits);
            forgiveLatenessButton.setText("By " + interval.toString());
        }
    }

    /**
     * Units offered for the goal interval; every label and picker converts seconds to the largest
     * fitting unit from this list.
     */
    private TimeInterval.IntervalUnit[] everyUnits = new TimeInterval.IntervalUnit[] {TimeInterval.IntervalUnit.HOURS, TimeInterval.IntervalUnit.DAYS, TimeInterval.IntervalUnit.WEEKS};
    /**
     * Units offered for the lateness interval, used both by its picker and by its button label.
     */
    TimeInterval.IntervalUnit[] forgiveUnits = new TimeInterval.IntervalUnit[] {TimeInterval.IntervalUnit.MINUTES, TimeInterval.IntervalUnit.HOURS, TimeInterval.IntervalUnit.DAYS};
    /**
     * Units offered for the notify lead time, shared by the notify picker and the "Before Goal is"
     * label.
     */
    TimeInterval.IntervalUnit[] notifyUnits = new TimeInterval.IntervalUnit[] {TimeInterval.IntervalUnit.MINUTES, TimeInterval.IntervalUnit.HOURS, TimeInterval.IntervalUnit.DAYS};
}
