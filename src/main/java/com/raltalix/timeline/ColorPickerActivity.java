/*
 * Lets the user pick a colour and a solid or gradient background, and returns both to the caller.
 * The starting colour, background type name and default colour arrive as intent extras. Every
 * change goes through applyColor, which repaints the preview panel and records the colour. Save
 * returns the colour and type name with RESULT_OK; close finishes without setting a result.
 */
package com.raltalix.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

public class ColorPickerActivity extends BaseActivity {
  private ColorPickerView colorPicker;
  private Button saveButton;
  private Button closeButton;
  private Integer selectedColor;
  private View colorPanel;
  private TimelineApplication.BackgroundType backgroundType;
  private Button gradientButton;
  private Button solidColorButton;
  private Button defaultButton;

  /**
   * Paints the preview with either the gradient built from the colour or the plain colour,
   * depending on the current type, and stores the colour for saving.
   */
  private void applyColor(int color) {
    if (backgroundType == TimelineApplication.BackgroundType.GRADIENT)
      colorPanel.setBackground(createGradientBackground(color));
    else
      colorPanel.setBackgroundColor(color);
    selectedColor = color;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_color_picker);

    colorPicker = findViewById(R.id.color_picker);
    colorPanel = findViewById(R.id.color_panel);
    saveButton = findViewById(R.id.save_button);
    closeButton = findViewById(R.id.close_button);
    gradientButton = findViewById(R.id.gradient_button);
    solidColorButton = findViewById(R.id.solid_color_button);
    defaultButton = findViewById(R.id.default_button);

    int initialColor = getIntent().getIntExtra("color", 0);
    backgroundType = TimelineApplication.BackgroundType.valueOf(getIntent().getStringExtra("background_type"));
    int defaultColor = getIntent().getIntExtra("default_color", 0);

    colorPicker.setColor(initialColor);
    // Runs before any listener is attached, so selectedColor is set before the gradient or solid
    // buttons can unbox it.
    applyColor(initialColor);
    colorPicker.setOnColorChangedListener(color -> applyColor(color));

    setOnTapListener(closeButton, () -> finish());
    setOnTapListener(saveButton, () -> {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("color", selectedColor);
      returnIntent.putExtra("background_type", backgroundType.toString());
      setResult(RESULT_OK, returnIntent);
      finish();
    });

    // Resets the picker and preview to the caller's default colour but leaves the background type
    // as it is.
    setOnTapListener(defaultButton, () -> {
      colorPicker.setColor(defaultColor);
      applyColor(defaultColor);
    });

    // Switching type repaints the current colour in the new style without touching the picker.
    gradientButton.setOnClickListener(v -> {
      backgroundType = TimelineApplication.BackgroundType.GRADIENT;
      applyColor(selectedColor);
    });
    solidColorButton.setOnClickListener(v -> {
      backgroundType = TimelineApplication.BackgroundType.SOLID_COLOR;
      applyColor(selectedColor);
    });
  }
}
