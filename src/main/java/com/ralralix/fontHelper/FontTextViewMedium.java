/*
 * Each of the three constructors, used from code and by layout inflation, ends in init. init sets
 * the medium system sans-serif typeface with normal style, which replaces any typeface applied
 * from XML attributes by the superclass constructor.
 */
package com.ralralix.fontHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the system's medium sans-serif font ("sans-serif-medium"); no font files are bundled.
 */
public class FontTextViewMedium extends AppCompatTextView {

    public FontTextViewMedium(Context context) {
        super(context);
        init();
    }

    public FontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextViewMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
