package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the third-party SparkButton like button (com.varunest:sparkbutton), which no
 * package registry serves. Only what this app uses: a checked state toggled by a click and
 * reported to the SparkEventListener, and setChecked/isChecked. No animation. Placeholder look:
 * one filled circle, red when checked and light grey when not (it replaces any android:src).
 */
public class SparkButton extends AppCompatImageView {
    private static final int COLOR_CHECKED = 0xFFE53935;
    private static final int COLOR_UNCHECKED = 0xFFD6D6D6;

    private boolean isChecked = false;
    private SparkEventListener listener;

    public SparkButton(Context context) {
        super(context);
        init();
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SparkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        updateLook();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                updateLook();
                if (listener != null) {
                    listener.onEvent(SparkButton.this, isChecked);
                }
            }
        });
    }

    /**
     * Sets the state and its look without calling the listener.
     */
    public void setChecked(boolean flag) {
        isChecked = flag;
        updateLook();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    private void updateLook() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(isChecked ? COLOR_CHECKED : COLOR_UNCHECKED);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        circle.setSize(size, size);
        setImageDrawable(circle);
    }
}
