/*
 * Each of the three constructors, used from code and by layout inflation, ends in init. init sets
 * the regular system sans-serif typeface, which replaces any typeface applied from XML attributes
 * by the superclass constructor.
 */
package com.ralralix.fontHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the system's regular sans-serif font ("sans-serif"); no font files are bundled.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
