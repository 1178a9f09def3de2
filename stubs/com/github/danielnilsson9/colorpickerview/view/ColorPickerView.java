// Stand-in for the colour picker library, which no registry serves: a plain hue/brightness field.
// A touch picks the colour under it (hue across, brightness down) and tells the listener.
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float hue = 360f * Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
        float value = 1f - Math.max(0, Math.min(1, event.getY() / Math.max(1, getHeight())));
        int color = Color.HSVToColor(new float[] {hue, 1f, value});
        setColor(color);
        if (listener != null) listener.onColorChanged(color);
        return true;
    }
}
