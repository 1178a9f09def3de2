/*
 * Shows a dialog of checkboxes for picking a set of event types related to one given event type.
 * newInstance stores the event type id and the preselected ids in the argument bundle.
 * onCreateDialog reads them back, inflates the layout, wires the buttons and fills the list
 * through populateGroups. On OK the checked event types go to the hosting activity as an
 * OnGroupsSelectedListener, while cancel only dismisses.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.annimon.stream.Stream;

import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.store.DataAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSelectDialogFragment extends DialogFragment {
    private LinearLayout groupsLayout;
    private Button okButton;
    private Button cancelButton;
    private Integer eventTypeId;
    private ArrayList<Integer> selectedTypeIds;
    /**
     * The OK handler reads only this map, so the reported collection follows the map's iteration
     * order, not the row order.
     */
    private Map<CheckBox,EventType> checkBoxes = new HashMap<>();

    public interface OnGroupsSelectedListener {
        void onGroupsSelected(Collection<EventType> selectedGroups);
    }

    /**
     * The ids travel in the argument bundle, so they are still there when the system recreates the
     * fragment.
     */
    public static GroupSelectDialogFragment newInstance(Integer eventTypeId, Collection<Integer> selectedTypeIds) {
        GroupSelectDialogFragment dialog = new GroupSelectDialogFragment();
        Bundle args = new Bundle();
        args.putInt("eventTypeId", eventTypeId);
        args.putIntegerArrayList("selectedEventTypeIds", new ArrayList<>(selectedTypeIds));
        dialog.setArguments(args);
        return dialog;
    }

    private void addSeparator() {
        // Inflating with groupsLayout as root attaches the separator directly. Rows are inflated
        // unattached and added with addView after their checkbox is set up.
        getActivity().getLayoutInflater().inflate(R.layout.select_event_groups_separator, groupsLayout);
    }

    private void addGroupRow(EventType group) {
        View rowView = getActivity().getLayoutInflater().inflate(R.layout.select_event_group_row, groupsLayout, false);

        CheckBox checkbox = rowView.findViewById(R.id.checkbox);
        checkbox.setText(group.name.get());
        checkbox.setChecked(this.selectedTypeIds.contains(group.getId()));
        // The row for the dialog's own event type is disabled, so its checked state from the
        // preselected ids passes through unchanged.
        if(this.eventTypeId.equals(group.getId()))
            checkbox.setEnabled(false);
        checkBoxes.put(checkbox, group);
        groupsLayout.addView(rowView);
    }

    private void populateGroups() {
        EventType eventType = DataAccess.find(EventType.FACTORY, this.eventTypeId);

        List<EventType> usedGroups =
                Stream.of(this.selectedTypeIds)
                        .map(id -> DataAccess.find(EventType.FACTORY, id))
                        .sorted((a, b) -> a.name.get().compareToIgnoreCase(b.name.get()))
                        .toList();

        // Count how often other groups appear on this group's events
        Map<EventType,Integer> groupFrequency = new HashMap<>();
        // Three events where two also carry "work" and one "home" count work 2 and home 1, listing
        // work first; equal counts keep the map's order.
        eventType.event.all().forEach(event -> {
                                event.eventType.all().forEach(group -> {
                                    if(!group.equals(eventType)) {
                                        groupFrequency.put(group, groupFrequency.containsKey(group) ? groupFrequency.get(group) + 1 : 1);
                                    }
                                });
        });
        List<EventType> frequentlyUsedGroups = Stream.of(groupFrequency.entrySet())
                .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                .map(a -> a.getKey())
                .toList();

        // Preselected types not already listed join the top section after the frequent ones, in
        // name order.
        for(EventType group: usedGroups) {
            if(!group.equals(eventType) && !frequentlyUsedGroups.contains(group))
                frequentlyUsedGroups.add(group);
        }

        List<EventType> groups =
                Stream.of(DataAccess.getAll(EventType.FACTORY).toSet())
                        .filter(group -> !group.equals(eventType) && !frequentlyUsedGroups.contains(group))
                        .sorted((a, b) -> a.name.get().compareToIgnoreCase(b.name.get()))
                        .toList();

        // Row order: the event type itself; then the top section, followed by a separator only
        // when it has rows; then every remaining type by name, ignoring case.
        addGroupRow(eventType);
        if(!frequentlyUsedGroups.isEmpty()) {
            for(EventType group: frequentlyUsedGroups) {
                addGroupRow(group);
            }
            addSeparator();
        }
        for(EventType group: groups) {
            addGroupRow(group);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.eventTypeId = getArguments().getInt("eventTypeId");
        this.selectedTypeIds = getArguments().getIntegerArrayList("selectedEventTypeIds");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_select_event_groups, null);

        groupsLayout = view.findViewById(R.id.groups_layout);

        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        okButton.setOnClickListener(p -> {
            Collection<EventType> groups =
                    Stream.of(checkBoxes.entrySet())
                            .filter(entry -> entry.getKey().isChecked())
                            .map(entry -> entry.getValue())
                            .toList();

            ((OnGroupsSelectedListener)getActivity()).onGroupsSelected(groups);

            dismiss();
        });

        cancelButton.setOnClickListener(p -> {
            dismiss();
        });

        builder.setView(view);
        // Runs after groupsLayout and the arguments are set, since it adds rows to that layout and
        // checks them against selectedTypeIds.
        populateGroups();
        return builder.create();
    }
}
