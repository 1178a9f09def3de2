/*
 * Shared base for the app's activities: drawing helpers, yes/no and number-input dialogs, and
 * lifecycle handling that every subclass inherits. onPause records a static pause time. If
 * markForReload was called since the last pause, onPause also runs saveData between the
 * onBeforeReload and onAfterReload hooks. onResume applies the stored transition animation, and
 * after more than five minutes away it resets the hidden-groups setting and calls onLongInactive;
 * it then applies the stored background and calls onResumeExtra. Subclasses customize this by
 * overriding the empty hooks.
 */
package com.raltalix.timeline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.lang3.ArrayUtils;

import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.store.DataAccess;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for activities, provides common methods and default base functionality.
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public class BaseActivity extends AppCompatActivity {

    // Static, so all activities share it. Leaving one activity pauses it just before the next one
    // resumes, so the gap measures time away from the app as a whole. It starts at 0, so the first
    // resume in a new process always counts as a long absence.
    private static long lastPauseTime = 0;
    // Belongs to each instance; markForReload sets it and onPause clears it once the save has run.
    private boolean pendingReload = false;
    private GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.TL_BR;

    // Scales by display density and truncates toward zero; for example, 10 dp at density 2.625
    // gives 26.25, returned as 26.
    protected int dpToPx(double dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // Moves each RGB channel the given fraction of the way to 255 and keeps alpha; amount 0 leaves
    // the color unchanged and 1 gives white. Example: red 100 with amount 0.5 adds 155 * 0.5 =
    // 77.5, truncated to 77, for a result of 177.
    protected int lightenColor(int color, double amount) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red += (int) ((255 - red) * amount);
        green += (int) ((255 - green) * amount);
        blue += (int) ((255 - blue) * amount);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    // Adapts the no-argument tap callback to a click listener and ignores the clicked view.
    protected void setOnTapListener(View view, OnTapListener onTapListener) {
        view.setOnClickListener((v) -> onTapListener.onTap());
    }

    protected void showConfirmDialog(String text, Runnable onYes) {
        showConfirmDialog(text, onYes, null);
    }

    protected void showConfirmDialog(String text, Runnable onYes, Runnable onNo) {
        // Lambdas cannot reassign a captured local, so the once-only flag lives in a holder that
        // both listeners share. Pressing a button also dismisses the dialog, so without this flag
        // a Yes would be followed by onNo from the dismiss listener.
        ValueHolder<Boolean> handled = new ValueHolder<>(false);

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (handled.getValue()) {
                return;
            }

            if (which == DialogInterface.BUTTON_POSITIVE && onYes != null) {
                onYes.run();
                handled.setValue(true);
            }
            if (which == DialogInterface.BUTTON_NEGATIVE && onNo != null) {
                onNo.run();
                handled.setValue(true);
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .create();

        // Dismissing the dialog without an answer counts as "No"
        dialog.setOnDismissListener((dialogInterface) -> {
            if (handled.getValue()) {
                return;
            }

            if (onNo != null) {
                onNo.run();
            }
            // Set even when onNo is null, so any later dismiss callback does nothing.
            handled.setValue(true);
        });

        dialog.show();
    }

    // An empty, blank or unreadable entry (such as "." alone) shows a toast and never calls onOk.
    // The input type has no sign flag, so the keyboard offers no minus key.
    protected void showDoubleInputDialog(String title, String hint, final GroupVisitor<Double> onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(hint);

        builder.setView(input);

        builder.setPositiveButton("Ok", (dialog, which) -> {
            // Trimming first makes whitespace-only input count as empty. A button set this way
            // closes the dialog whichever branch runs, so after a toast the user must open the
            // dialog again.
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(BaseActivity.this, "Value not entered.", Toast.LENGTH_SHORT).show();
                return;
            }

            Double value;
            try {
                value = Double.valueOf(text);
            } catch (NumberFormatException e) {
                Toast.makeText(BaseActivity.this, "Value not valid.", Toast.LENGTH_SHORT).show();
                return;
            }

            onOk.visit(value);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog createdDialog = builder.create();
        createdDialog.show();
        // Asks for the soft keyboard to show with the dialog, so typing can start at once.
        createdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    protected GradientDrawable createGradientBackground(int baseColor) {
        // Halfway to white; for example, a red channel of 51 becomes 51 + 102 = 153.
        int lighterColor = lightenColor(baseColor, 0.5);

        List<Integer> colors = new LinkedList<>();

        // Ten alternating pairs give twenty color stops, so the diagonal shows repeated stripes
        // instead of one smooth blend.
        for (int i = 0; i < 10; i++) {
            colors.add(baseColor);
            colors.add(lighterColor);
        }

        Integer[] colorArray = colors.toArray(new Integer[colors.size()]);

        // GradientDrawable takes an int array, so the boxed list is unboxed first.
        GradientDrawable gradient = new GradientDrawable(gradientOrientation, ArrayUtils.toPrimitive(colorArray));
        gradient.setCornerRadius(0f);

        return gradient;
    }

    // A plain number input with no decimal or sign flag, so the keyboard offers digits only. Blank
    // input, or a number too long for an int, shows a toast and skips onOk.
    protected void showIntegerInputDialog(String title, String hint, final GroupVisitor<Integer> onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(hint);

        builder.setView(input);

        builder.setPositiveButton("Ok", (dialog, which) -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(BaseActivity.this, "Value not entered.", Toast.LENGTH_SHORT).show();
                return;
            }

            Integer value;
            try {
                value = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                Toast.makeText(BaseActivity.this, "Value not valid.", Toast.LENGTH_SHORT).show();
                return;
            }

            onOk.visit(value);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog createdDialog = builder.create();
        createdDialog.show();
        createdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // Runs in onPause just before saveData, and only when a reload was marked.
    protected void onBeforeReload() {
    }

    // Runs after saveData, once the pending flag has been cleared.
    protected void onAfterReload() {
    }

    @SuppressWarnings("WeakerAccess")
    public void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View foundView = getCurrentFocus();
        if (foundView == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(foundView.getWindowToken(), 0);
    }

    // Called from onResume after an absence of more than five minutes, once show_hidden_groups is
    // back to "no".
    protected void onLongInactive() {
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recorded on every pause, before the save, so the next onResume of any activity measures
        // from this point.
        lastPauseTime = System.currentTimeMillis();

        if (pendingReload) {
            onBeforeReload();

            TimelineApplication.saveData();

            // Cleared so that the next pause saves only if the activity is marked again.
            pendingReload = false;

            onAfterReload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called during resume so the chosen animation applies to the transition into this
        // activity.
        applyTransitionAnimation();

        // After five minutes away, hidden groups are hidden again
        if (System.currentTimeMillis() - lastPauseTime > 5 * 60 * 1000) {
            // The threshold is 300000 ms: a gap of exactly five minutes does not trigger this, but
            // one millisecond more does.
            DataAccess.get(Global.FACTORY, "show_hidden_groups").value.set("no");
            onLongInactive();
        }

        // Applied on every resume, so a background changed on another screen shows when the user
        // returns here.
        applyBackground();

        // Runs last, so subclass code sees the reset setting and the background already applied.
        onResumeExtra();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onResumeExtra() {
    }

    protected void openEventTypeList() {
        Intent intent = new Intent(this, EventTypeListActivity.class);
        // If the list activity already exists in the task, the activities above it are finished
        // and it comes forward, instead of a second copy stacking up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void restartActivity() {
        // Finishing and then starting with the same intent recreates the screen with its original
        // extras.
        finish();
        startActivity(getIntent());
    }

    protected void markForReload() {
        // Only sets the flag; the save happens at the next onPause.
        pendingReload = true;
    }

    protected void applyBackground() {
        TimelineApplication.BackgroundSettings background = TimelineApplication.getBackground();
        // A gradient replaces the window background drawable; any other type paints the decor view
        // a flat color.
        if (background.type == TimelineApplication.BackgroundType.GRADIENT) {
            getWindow().setBackgroundDrawable(createGradientBackground(background.color));
        } else {
            getWindow().getDecorView().setBackgroundColor(background.color);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void applyTransitionAnimation() {
        String option = DataAccess.get(Global.FACTORY, "transition_animation").value.get();

        // Any value other than "none" falls to the fade, including unlisted values.
        switch(option) {
            case "none":
                // Zero for both resources turns the animation off.
                overridePendingTransition(0, 0);
                break;
            default:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }
}
