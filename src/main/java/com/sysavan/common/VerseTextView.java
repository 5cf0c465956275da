/*
 * A plain AppCompatTextView subclass with the three standard view constructors, so layouts can
 * inflate it with or without attributes and a default style.
 */
package com.sysavan.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the verse screen.
 */
public class VerseTextView extends AppCompatTextView {

    public VerseTextView(Context context) {
        super(context);
    }

    public VerseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
