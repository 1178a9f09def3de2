/*
 * Lets the user create or edit an event: its date and time, a note, and one or more event types,
 * each with a unit amount. onCreate loads an existing event when the "event" extra is present, or
 * starts a new one with the launching type at its default units. unitAmounts is the shared working
 * state: refreshGroupRows renders it, the unit dialog, the group dialog and the similar-note rows
 * rewrite it, and saveEvent commits it. For a new entry with one type, the goal preview briefly
 * inserts and deletes a temporary event. Typing in the note suggests up to three earlier notes of
 * the launching type.
 */
package com.raltalix.timeline;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;

import com.raltalix.timeline.store.DataAccess;
import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventActivity extends BaseActivity implements GroupSelectDialogFragment.OnGroupsSelectedListener {
  private Calendar calendar;
  /**
   * Null while creating; saveEvent creates it on first save.
   */
  private Event event;

  /**
   * Working amount per selected type; on save its keys become the event's types and its values
   * their unit totals.
   */
  private Map<EventType, Double> unitAmounts;
  private EventType eventType;

  private Button dateButton;
  private Button timeButton;
  private Button saveButton;
  private Button closeButton;
  private EditText noteText;
  private TimelineCardView similarListCard;
  private ListView similarList;

  private BaseAdapter similarAdapter;
  private List<Event> similarEvents = new LinkedList<>();
  /**
   * Set by any date, time, note, amount or group edit; back and close ask for confirmation only
   * when it is true.
   */
  private boolean hasUnsavedChanges = false;

  /**
   * Pairs a type with its amount so rows can be sorted by type name.
   */
  private static class UnitAmount {
    EventType group;
    Double amount;

    public UnitAmount(EventType group, Double amount) {
      this.group = group;
      this.amount = amount;
    }
  }

  private void saveEvent() {
    final boolean newEvent = event == null;
    if (newEvent)
      event = DataAccess.create(Event.FACTORY);

    event.time.set(calendar.getTimeInMillis());
    event.note.set(noteText.getText().toString().trim());

    // Collects both the event's old types and the newly selected ones, so a type that was dropped
    // also has its earliest-entry cache reset; moving an event from type A to B resets both A and
    // B.
    Set<EventType> changedEventTypes = new HashSet<>();
    event.eventType.all().forEach(group -> changedEventTypes.add(group));
    Stream.of(unitAmounts.keySet()).forEach(group -> changedEventTypes.add(group));

    // Clearing first drops types that were deselected in the group dialog before the current
    // selection is re-added.
    event.eventType.clear();

    for (Map.Entry<EventType, Double> entry : unitAmounts.entrySet()) {
      event.eventType.add(entry.getKey());
      event.unitTotal.set(entry.getKey(), entry.getValue());
    }

    for (EventType changedEventType : changedEventTypes) {
      EarliestEntryCache.resetEventType(this, changedEventType);
    }

    markForReload();

    if (getIntent().hasExtra("toast_on_save"))
      Toast.makeText(this, getIntent().getStringExtra("toast_on_save"), Toast.LENGTH_SHORT).show();

    Intent intent = new Intent();
    // Tells the caller whether this save created an event or edited one.
    intent.putExtra("new_event", newEvent);
    setResult(RESULT_OK, intent);
    finish();
  }

  private void showGroupPicker() {
    // Passes the launching type's id and the ids of the currently selected types; the chosen set
    // comes back through onGroupsSelected.
    GroupSelectDialogFragment.newInstance(eventType.getId(),
        Stream.of(unitAmounts.keySet()).map(g -> g.getId()).toList()
    ).show(getFragmentManager(), "");
  }

  @Override
  public void onBackPressed() {
    if (hasUnsavedChanges)
      showConfirmDialog("You have unsaved changes, do you want to exit without saving them?", () -> finish());
    else
      finish();
  }

  private void updateDateText() {
    SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
    dateButton.setText(sdf.format(calendar.getTime()));
  }

  private LinearLayout goalChangeLayout;
  private ImageView fromGoalStatusImage, toGoalStatusImage;
  private TextView fromGoalScoreText, toGoalScoreText;

  private void updateGoalChange() {
    // The preview only applies to a new event with exactly one type and an enabled goal; otherwise
    // the row is hidden.
    if (event != null || unitAmounts.size() != 1) {
      goalChangeLayout.setVisibility(View.GONE);
      return;
    }

    final EventType eventType = unitAmounts.keySet().iterator().next();
    if (!GoalProgress.evaluateGoal(eventType).goal.enabled) {
      goalChangeLayout.setVisibility(View.GONE);
      return;
    }

    // The "from" values are computed before the temporary event exists.
    GoalProgress.GoalEvaluation fromGoalStatus = GoalProgress.evaluateGoal(eventType);
    GoalProgress.ProgressResult fromGoalScore = GoalProgress.computeProgressForRange(eventType);

    // Add a temporary event to preview the goal status, then delete it again.
    Event temporaryEvent = DataAccess.create(Event.FACTORY);

    temporaryEvent.time.set(calendar.getTimeInMillis());
    temporaryEvent.note.set(noteText.getText().toString().trim());
    temporaryEvent.eventType.add(eventType);
    temporaryEvent.unitTotal.set(eventType, unitAmounts.get(eventType));

    // Invalidates the cache so the evaluation sees the temporary event; the second invalidate
    // after deleting it stops later evaluations from reusing the preview result, so both
    // evaluations must come before the delete.
    GoalProgress.invalidateCache(eventType);
    GoalProgress.GoalEvaluation toGoalStatus = GoalProgress.evaluateGoal(eventType);
    GoalProgress.ProgressResult toGoalScore = GoalProgress.computeProgressForRange(eventType);

    temporaryEvent.delete();
    GoalProgress.invalidateCache(eventType);

    Drawable happyDrawable = getResources().getDrawable(R.drawable.happy);
    Drawable sadDrawable = getResources().getDrawable(R.drawable.sad);
    happyDrawable.setBounds(0, 0, dpToPx(18.0), dpToPx(18.0));
    sadDrawable.setBounds(0, 0, dpToPx(18.0), dpToPx(18.0));

    fromGoalStatusImage.setImageDrawable(fromGoalStatus.goalMet ? happyDrawable : sadDrawable);
    toGoalStatusImage.setImageDrawable(toGoalStatus.goalMet ? happyDrawable : sadDrawable);
    // One decimal plus a percent sign, so 87.25 shows as "87.3%".
    fromGoalScoreText.setText(String.format("%.1f%%", fromGoalScore.metPercent));
    toGoalScoreText.setText(String.format("%.1f%%", toGoalScore.metPercent));
  }

  /**
   * Once the user has typed an amount, tapping a suggested note no longer overwrites unitAmounts.
   */
  private boolean userEditedUnits = false;
  private TableLayout groupList;

  /**
   * Splits the trimmed note on whitespace; an earlier note matches when it contains every word,
   * ignoring case, and is not exactly one of the words. For example, "red tea" matches "Red tea
   * with milk", but the word "tea" does not match the note "tea". An empty note splits to one
   * empty word, so every non-empty note matches and the three newest distinct notes are offered.
   */
  private void updateSimilarEvents() {
    similarEvents.clear();
    if (eventType.dontSuggestNotes.get()) {
      similarListCard.setVisibility(View.GONE);
      return;
    }
    String[] words = noteText.getText().toString().trim().split("\\s+");
    Set<String> similarEvent = new HashSet<>();
    // Sorted newest first, so the first three distinct matches are the most recent.
    for (Event existingEvent : eventType.event.all().sorted((x, y) -> Long.compare(y.time.get(), x.time.get()))) {
      String title = existingEvent.note.get();

      boolean all = true;
      for (String word : words) {
        if (!title.toLowerCase().contains(word.toLowerCase()) || title.equalsIgnoreCase(word)) {
          all = false;
          break;
        }
      }

      // Identical notes are suggested only once.
      if (all && !similarEvent.contains(title)) {
        similarEvents.add(existingEvent);
        similarEvent.add(title);
      }

      if (similarEvents.size() == 3)
        break;
    }

    if (similarEvents.isEmpty())
      similarListCard.setVisibility(View.GONE);
    else
      similarListCard.setVisibility(View.VISIBLE);

    similarAdapter.notifyDataSetChanged();
  }

  private void updateTimeText() {
    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
    timeButton.setText(sdf.format(calendar.getTime()));
  }

  public void refreshGroupRows() {
    groupList.removeAllViews();

    // Rows are rebuilt from scratch on each call, sorted by type name.
    List<UnitAmount> categories = Stream.of(unitAmounts.entrySet()).map(te -> new UnitAmount(te.getKey(), te.getValue())).toList();
    Collections.sort(categories, (x, y) -> x.group.name.get().compareTo(y.group.name.get()));

    for (final UnitAmount unitAmount : categories) {
      View view = getLayoutInflater().inflate(R.layout.group_and_unit_row, groupList, false);

      Button groupButton = view.findViewById(R.id.group_button);
      Button unitsButton = view.findViewById(R.id.units_button);
      Button addButton = view.findViewById(R.id.add_button);
      View addButtonView = view.findViewById(R.id.add_button_card);

      groupButton.setText(unitAmount.group.name.get());
      unitsButton.setText(DurationFormatter.formatDecimal(unitAmount.amount) + " " + unitAmount.group.unitName.get());

      setOnTapListener(groupButton, () -> showGroupPicker());
      setOnTapListener(unitsButton, () -> {
        final EventType group = unitAmount.group;
        // Prefills the dialog with the current amount to one decimal; the callback stores the new
        // amount and redraws the rows.
        showDoubleInputDialog("How Many " + group.unitName.get() + "?", String.format("%.1f", unitAmount.amount),
            (amount) -> {
              unitAmounts.put(group, amount);
              userEditedUnits = true;
              hasUnsavedChanges = true;
              markForReload();
              refreshGroupRows();
            });
      });

      // Reference comparison with the last element is enough because each UnitAmount is a distinct
      // object; only the last row keeps its add button.
      if (unitAmount != categories.get(categories.size() - 1)) {
        addButtonView.setVisibility(View.GONE);
      } else {
        setOnTapListener(addButton, () -> showGroupPicker());
      }

      groupList.addView(view);
    }

    // Runs after every rebuild so the goal preview follows amount and type changes.
    updateGoalChange();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event);

    TimelineCardView dateCard = findViewById(R.id.date_card);
    dateButton = findViewById(R.id.date_button);
    TimelineCardView timeCard = findViewById(R.id.time_card);
    timeButton = findViewById(R.id.time_button);
    TimelineCardView saveCard = findViewById(R.id.save_card);
    saveButton = findViewById(R.id.save_button);
    noteText = findViewById(R.id.note_text);
    groupList = findViewById(R.id.group_list);
    similarListCard = findViewById(R.id.similar_list_card);
    similarList = findViewById(R.id.similar_list);
    TimelineCardView closeCard = findViewById(R.id.close_card);
    closeButton = findViewById(R.id.close_button);
    goalChangeLayout = findViewById(R.id.goal_change_layout);
    fromGoalStatusImage = findViewById(R.id.from_goal_status_image);
    toGoalStatusImage = findViewById(R.id.to_goal_status_image);
    fromGoalScoreText = findViewById(R.id.from_goal_score_text);
    toGoalScoreText = findViewById(R.id.to_goal_score_text);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // The launching type also drives note suggestions, whether the event is new or being edited.
    eventType = DataAccess.get(EventType.FACTORY, getIntent().getIntExtra("event_type", 0));
    if (getIntent().hasExtra("event")) {
      event = DataAccess.get(Event.FACTORY, getIntent().getIntExtra("event", 0));
      unitAmounts = new HashMap<>();
      event.eventType.all().forEach(g -> unitAmounts.put(g, event.unitTotal.getValue(g)));
      saveButton.setText("Save Changes");
    } else {
      unitAmounts = new HashMap<>();
      // A new event starts with only the launching type at its default units.
      unitAmounts.put(eventType, eventType.defaultUnits.get());
      if (getIntent().hasExtra("note"))
        noteText.setText(getIntent().getStringExtra("note"));
      saveButton.setText("Save New");
    }

    // Captured once, because saveEvent assigns event later.
    final boolean newEvent = event == null;
    calendar = Calendar.getInstance();

    if (event != null) {
      calendar.setTimeInMillis(event.time.get());
      noteText.setText(event.note.get());
    }

    updateDateText();
    updateTimeText();

    setOnTapListener(dateButton, () -> {
      hideKeyboard();
      new DatePickerDialog(EventActivity.this, (view, year, month, day) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        updateDateText();
        updateGoalChange();
        hasUnsavedChanges = true;
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    });
    setOnTapListener(timeButton, () -> {
      hideKeyboard();
      new TimePickerDialog(EventActivity.this, (view, hour, minute) -> {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the stored time matches the minute the user picked.
        calendar.set(Calendar.SECOND, 0);

        updateTimeText();
        updateGoalChange();
        hasUnsavedChanges = true;
      }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    });

    setOnTapListener(saveButton, () -> {
      // Positive for past times. A new event more than 1800 s old needs confirmation, so one 45
      // minutes back (2700 s) shows the dialog. A negative value is a future time and is refused.
      // Older edits save directly.
      long elapsedSeconds = (System.currentTimeMillis() - calendar.getTimeInMillis()) / 1000;
      if (newEvent && elapsedSeconds > 60 * 30)
        showConfirmDialog("Entry time is " + DurationFormatter.formatDuration(elapsedSeconds) + " in the past, are you sure you want to save?", () -> saveEvent());
      else if (elapsedSeconds < 0)
        Toast.makeText(this, "Event time cannot be in the future.", Toast.LENGTH_SHORT).show();
      else
        saveEvent();
    });

    refreshGroupRows();

    setOnTapListener(closeButton, () -> {
      if (hasUnsavedChanges)
        showConfirmDialog("You have unsaved changes, do you want to exit without saving them?", () -> finish());
      else
        finish();
    });

    // Lists similarEvents. Tapping a row copies its note and, unless amounts were edited by hand,
    // its types and amounts.
    similarAdapter = new BaseAdapter() {
      @Override
      public int getCount() {
        return similarEvents.size();
      }

      @Override
      public Event getItem(int position) {
        return similarEvents.get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        final Event event = similarEvents.get(position);

        if (convertView == null)
          convertView = getLayoutInflater().inflate(R.layout.similar_event_row, parent, false);

        TextView titleText = convertView.findViewById(R.id.note_text);
        titleText.setText(event.note.get());

        setOnTapListener(convertView, () -> {
          // Setting the text fires the watcher, which recomputes suggestions and may show the card
          // again; hiding the card afterwards keeps it closed.
          noteText.setText(event.note.get());
          if (!userEditedUnits) {
            unitAmounts.clear();
            event.eventType.all().forEach(g -> unitAmounts.put(g, event.unitTotal.getValue(g)));
          }
          similarListCard.setVisibility(View.GONE);
          refreshGroupRows();
        });

        return convertView;
      }
    };
    similarList.setAdapter(similarAdapter);

    // Attached only after the adapter exists and after the initial note text is set, so loading an
    // event or a "note" extra neither marks changes nor calls updateSimilarEvents before the
    // adapter exists.
    noteText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        hasUnsavedChanges = true;
        updateSimilarEvents();
      }
    });

    // New events get suggestions straight away, which for an empty note are the most recent notes;
    // edits wait for typing.
    if (newEvent)
      updateSimilarEvents();
  }

  @Override
  protected void onPause() {
    super.onPause();
    hideKeyboard();
  }

  @Override
  protected void applyTransitionAnimation() {
    overridePendingTransition(0, 0);
  }

  @Override
  public void onGroupsSelected(Collection<EventType> eventTypes) {
    // Drops deselected types and adds newly selected ones at their default units. Types kept in
    // the selection keep their amounts, and nothing is redrawn when the selection did not change.
    boolean unitsChanged = false;
    // Iterates over a copy because entries are removed from unitAmounts inside the loop.
    for (EventType eventType : new ArrayList<>(unitAmounts.keySet())) {
      if (!eventTypes.contains(eventType)) {
        unitAmounts.remove(eventType);
        unitsChanged = true;
      }
    }
    for (EventType eventType : eventTypes) {
      if (!unitAmounts.keySet().contains(eventType)) {
        unitAmounts.put(eventType, eventType.defaultUnits.get());
        unitsChanged = true;
      }
    }

    if (unitsChanged) {
      refreshGroupRows();
      updateSimilarEvents();
      hasUnsavedChanges = true;
    }
  }
}
