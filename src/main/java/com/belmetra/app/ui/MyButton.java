package com.belmetra.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The nav bar buttons: a plain Button.
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
