/*
 * Lets the user enter a whole number and pick a unit from an allowed set, then hands the interval
 * to a callback. create() stores the starting interval, the units and the callback in fields
 * rather than in the arguments bundle. onCreate dismisses the dialog when those fields are gone,
 * and onCreateDialog builds the view from them. The OK button parses the number, builds a
 * TimeInterval and calls the listener before dismissing.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class IntervalPickerDialog extends DialogFragment {
    private EditText numberEdit;
    private RadioButton secondsButton;
    private RadioButton minutesButton;
    private RadioButton hoursButton;
    private RadioButton daysButton;
    private RadioButton weeksButton;
    private View okButton;
    TimeInterval interval;
    TimeInterval.IntervalUnit[] units;

    public interface OnIntervalSelectedListener {
        void onIntervalSelected(TimeInterval interval);
    }

    private OnIntervalSelectedListener listener;

    public static IntervalPickerDialog create(TimeInterval interval, TimeInterval.IntervalUnit[] units, OnIntervalSelectedListener listener) {
        IntervalPickerDialog dialog = new IntervalPickerDialog();
        // Re-expressed in the largest allowed unit that divides it, so 7200 seconds with HOURS and
        // MINUTES allowed opens as 2 hours.
        dialog.interval = interval.toLargestUnit(units);
        dialog.units = units;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after rotation) without create(): units, interval and the
        // listener are lost, so the picker closes rather than opening without them.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_time_interval, null);

        numberEdit = view.findViewById(R.id.number_edit);
        secondsButton = view.findViewById(R.id.seconds_button);
        minutesButton = view.findViewById(R.id.minutes_button);
        hoursButton = view.findViewById(R.id.hours_button);
        daysButton = view.findViewById(R.id.days_button);
        weeksButton = view.findViewById(R.id.weeks_button);
        okButton = view.findViewById(R.id.ok_button);

        // Buttons for units outside the allowed set are hidden, so only allowed units can be
        // chosen.
        List<TimeInterval.IntervalUnit> unitList = Arrays.asList(units);
        secondsButton.setVisibility(unitList.contains(TimeInterval.IntervalUnit.SECONDS) ? View.VISIBLE : View.GONE);
        minutesButton.setVisibility(unitList.contains(TimeInterval.IntervalUnit.MINUTES) ? View.VISIBLE : View.GONE);
        hoursButton.setVisibility(unitList.contains(TimeInterval.IntervalUnit.HOURS) ? View.VISIBLE : View.GONE);
        daysButton.setVisibility(unitList.contains(TimeInterval.IntervalUnit.DAYS) ? View.VISIBLE : View.GONE);
        weeksButton.setVisibility(unitList.contains(TimeInterval.IntervalUnit.WEEKS) ? View.VISIBLE : View.GONE);

        // Preselects the button for the converted interval's unit, which toLargestUnit took from
        // the allowed set.
        switch(interval.getUnit()) {
            case SECONDS:
                secondsButton.setChecked(true);
                break;
            case MINUTES:
                minutesButton.setChecked(true);
                break;
            case HOURS:
                hoursButton.setChecked(true);
                break;
            case DAYS:
                daysButton.setChecked(true);
                break;
            case WEEKS:
                weeksButton.setChecked(true);
                break;
        }

        numberEdit.setText(String.valueOf(interval.getAmount()));

        okButton.setOnClickListener(v -> {
            // Buttons are checked in order from seconds to weeks, and the first checked one gives
            // the unit.
            TimeInterval.IntervalUnit selectedUnit =
                    secondsButton.isChecked() ? TimeInterval.IntervalUnit.SECONDS :
                    minutesButton.isChecked() ? TimeInterval.IntervalUnit.MINUTES :
                    hoursButton.isChecked() ? TimeInterval.IntervalUnit.HOURS :
                    daysButton.isChecked() ? TimeInterval.IntervalUnit.DAYS :
                    weeksButton.isChecked() ? TimeInterval.IntervalUnit.WEEKS : null;

            // The text must parse as a long. Empty or non-numeric input shows a toast and keeps
            // the dialog open.
            long amount;
            try {
                amount = Long.valueOf(numberEdit.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Value not valid.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The amount is kept in the chosen unit without converting, so 90 with minutes stays
            // 90 minutes.
            listener.onIntervalSelected(new TimeInterval(selectedUnit, amount));

            dismiss();
        });

        builder.setView(view);
        return builder.create();
    }
}
