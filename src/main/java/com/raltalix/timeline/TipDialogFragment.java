/*
 * Pages through TipContent.tips one tip at a time. The current position is kept only in the
 * "tip_number" setting. Each navigation button writes a new index through saveTipIndex, which
 * redraws by reading the index back in updateTipView. The views must be bound in onCreateDialog
 * before the first updateTipView, because that method writes to all of them. Opening the dialog
 * also sets "shown_tips" to "yes".
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.store.DataAccess;

/**
 * Tip dialog fragment.
 */
public class TipDialogFragment extends DialogFragment {

    private ScrollView scrollView;

    private TextView tipCounter;
    private TextView headerTitle;
    private Button closeButton;
    private TextView tipBody;

    private ImageButton firstButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton lastButton;

    private int getSavedTipIndex() {
        try {
            // The setting is stored as text; any value that Integer.valueOf cannot parse falls
            // back to the first tip.
            return Integer.valueOf(DataAccess.get(Global.FACTORY, "tip_number").value.get());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveTipIndex(int index) {
        DataAccess.get(Global.FACTORY, "tip_number").value.set(String.valueOf(index));
        // Redraws from the stored value rather than the argument, so the display always reflects
        // what was saved.
        updateTipView();
    }

    private void updateTipView() {
        int index = getSavedTipIndex();
        // The index is clamped here for display only, never on save; for example, a stored 40 with
        // 23 tips shows tip 23.
        if (index < 0) {
            index = 0;
        }
        if (index >= TipContent.tips.length) {
            index = TipContent.tips.length - 1;
        }

        // Example with 23 tips at index 22: first and previous are enabled, next and last are
        // disabled, and the counter reads "23 / 23".
        firstButton.setEnabled(index > 0);
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < TipContent.tips.length - 1);
        lastButton.setEnabled(index < TipContent.tips.length - 1);

        tipCounter.setText(String.valueOf(index + 1) + " / " + String.valueOf(TipContent.tips.length));
        headerTitle.setText(TipContent.tips[index].title);
        tipBody.setText(Html.fromHtml(TipContent.tips[index].body));
        // Each newly shown tip starts scrolled to the top.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_tip, null);
        builder.setView(rootView);

        tipCounter = rootView.findViewById(R.id.tip_number);
        headerTitle = rootView.findViewById(R.id.header_title);
        closeButton = rootView.findViewById(R.id.close_button);
        tipBody = rootView.findViewById(R.id.tip_text);
        firstButton = rootView.findViewById(R.id.first_button);
        previousButton = rootView.findViewById(R.id.previous_button);
        nextButton = rootView.findViewById(R.id.next_button);
        lastButton = rootView.findViewById(R.id.last_button);
        scrollView = rootView.findViewById(R.id.scroll_view);

        // Draws the saved tip, so reopening the dialog resumes where the user left off.
        updateTipView();

        firstButton.setOnClickListener((v) -> saveTipIndex(0));
        // Steps from the shown tip, so a stored index out of range moves on the first press.
        previousButton.setOnClickListener((v) -> saveTipIndex(Math.min(getSavedTipIndex(), TipContent.tips.length - 1) - 1));
        // Steps from the shown tip, so a stored negative index moves to index 1 rather than
        // further below zero.
        nextButton.setOnClickListener((v) -> saveTipIndex(Math.max(getSavedTipIndex(), 0) + 1));
        lastButton.setOnClickListener((v) -> saveTipIndex(TipContent.tips.length - 1));
        closeButton.setOnClickListener((v) -> dismiss());

        // Set every time the dialog is created, recording that the tips have been opened at least
        // once.
        DataAccess.get(Global.FACTORY, "shown_tips").value.set("yes");

        return builder.create();
    }
}
