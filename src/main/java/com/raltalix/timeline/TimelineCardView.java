/*
 * CardView with a fixed 1dp elevation and 3dp corner radius that sinks to half elevation while a
 * clickable view inside it is pressed. setupCard installs a touch listener on the card and its
 * existing descendants, and onViewAdded extends it to each direct child added later. A non-null
 * DO_NOT_RESPOND_TO_CLICKS_TAG on the card turns the effect off.
 */
package com.raltalix.timeline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TimelineCardView extends CardView {
    public TimelineCardView(Context context) {
        super(context);
        setupCard();
    }

    public TimelineCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCard();
    }

    public TimelineCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupCard();
    }

    /**
     * The listener returns false so the touch still reaches the view's own click handling; it
     * replaces any touch listener set on that view earlier.
     */
    private void applyTouchElevation(View view) {
        view.setOnTouchListener((v, event) -> {
            if (getTag(R.id.DO_NOT_RESPOND_TO_CLICKS_TAG) != null) return false;
            // Only views that have click listeners react, and this is checked at touch time, so
            // listeners attached after setup still count.
            if (v.hasOnClickListeners()) {
                float factor = getResources().getDisplayMetrics().density;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // At density 2.0, the resting elevation of 1dp is 2px and the pressed
                        // elevation is 1px.
                        setCardElevation(1.0f * factor * 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setCardElevation(1.0f * factor);
                        break;
                }
            }
            return false;
        });
        // Recurses so that views nested inside groups also get the listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTouchElevation(group.getChildAt(i));
            }
        }
    }
    private void setupCard() {
        float factor = getResources().getDisplayMetrics().density;
        setCardElevation(1 * factor);
        setRadius(3 * factor);
        // On Lollipop and later, compat padding reserves room for the shadow, and corner overlap
        // prevention is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setUseCompatPadding(true);
            setPreventCornerOverlap(false);
        }
        applyTouchElevation(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyTouchElevation(child);
    }
}
