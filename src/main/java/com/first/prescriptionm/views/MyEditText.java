/*
 * Adds nothing to EditText beyond the two-argument constructor that layout inflation calls, so the
 * layouts can declare it.
 */
package com.first.prescriptionm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The remark box of the prescription screens, declared in their layouts; the screens set up its
 * scrolling themselves.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
