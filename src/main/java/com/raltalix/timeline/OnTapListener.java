package com.raltalix.timeline;

/**
 * Tap callback
 */
public interface OnTapListener {
    /**
     * Takes no arguments, so the tapped view is not passed.
     */
    void onTap();
}
