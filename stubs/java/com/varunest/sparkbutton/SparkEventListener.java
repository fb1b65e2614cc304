package com.varunest.sparkbutton;

import android.widget.ImageView;

/**
 * Stand-in for the third-party SparkButton library's listener (no registry serves that library).
 * Same three callbacks as the original.
 */
public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);

    void onEventAnimationEnd(ImageView button, boolean buttonState);

    void onEventAnimationStart(ImageView button, boolean buttonState);
}
