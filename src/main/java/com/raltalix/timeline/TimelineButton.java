/*
 * Button subclass that forces normal typeface, single-line text and end ellipsis from every
 * constructor; since this runs after the superclass applies XML attributes and style, it overrides
 * them.
 */
package com.raltalix.timeline;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class TimelineButton extends Button {
    public TimelineButton(Context context) {
        super(context);
        configureText();
    }

    public TimelineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureText();
    }

    public TimelineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureText();
    }

    /**
     * Plain, single-line text that is ellipsized at the end.
     */
    private void configureText() {
        // A null typeface with NORMAL keeps the default family and clears any bold or italic
        // coming from the style.
        setTypeface(null, Typeface.NORMAL);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
