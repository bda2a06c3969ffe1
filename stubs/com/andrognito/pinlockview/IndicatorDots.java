// Stand-in for the PinLockView library: a row of four dots, one filled (activated) per entered digit.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Dot size, spacing and colours are fixed in this stub; the library's IndicatorDots reads
        // them from layout attributes such as the dot diameter.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
        updateDot(0);
    }

    /** Only the fixed-length look (type 0) exists here, so the type changes nothing. */
    public void setIndicatorType(int type) {
    }

    void updateDot(int length) {
        int stroke = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(stroke, Color.DKGRAY);
            shape.setColor(i < length ? Color.DKGRAY : Color.TRANSPARENT);
            dot.setBackground(shape);
            dot.setActivated(i < length);
        }
    }
}
