/*
 * Shows a dialog that cannot be cancelled, built from a layout that asks the user to rate the app.
 * Ok opens the app's store page and falls back to the web store page when nothing handles the
 * market link; Cancel only closes the dialog.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

/**
 * Ask for rating fragment.
 */
public class RatingDialogFragment extends DialogFragment {
    private Button okButton;
    private Button cancelButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_ask_for_rating,null);
        // With cancelling off, the back key and outside taps do nothing, so only the two buttons
        // close the dialog.
        setCancelable(false);

        okButton = rootView.findViewById(R.id.ok_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);

        okButton.setOnClickListener((v) -> {
            // Uses the running app's package name, so the link follows whatever id the app is
            // installed under.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // the document and multiple-task flags open it as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app installed, fall back to the web page
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            }

            // Closes the dialog once the store page has been launched by either route.
            dismiss();
        });

        cancelButton.setOnClickListener((v) -> dismiss());

        builder.setView(rootView);

        return builder.create();
    }
}
