// Stand-in for the PinLockView library: a keypad of digit buttons 0-9 and DEL that builds a four-digit PIN.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    /**
     * The PIN length is fixed at four in this stub, while the library lets it be changed through
     * setPinLength.
     */
    static final int PIN_LENGTH = 4;
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "DEL"}};

    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    /**
     * Only the key grid is built here; the library also reads layout attributes such as PIN
     * length, key text colour and button size, which this stub ignores.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String key : row) {
                View cell;
                if (key.isEmpty()) {
                    cell = new View(context);
                } else {
                    Button button = new Button(context);
                    button.setText(key);
                    button.setOnClickListener(v -> onKey(key));
                    cell = button;
                }
                rowLayout.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.updateDot(pin.length());
    }

    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.updateDot(0);
        }
    }

    /** Digits past the fourth are ignored until DEL or a reset. */
    private void onKey(String key) {
        if (key.equals("DEL")) {
            if (!pin.isEmpty()) {
                pin = pin.substring(0, pin.length() - 1);
            }
        } else if (pin.length() < PIN_LENGTH) {
            pin = pin + key;
        } else {
            return;
        }
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
        if (listener == null) {
            return;
        }
        if (pin.isEmpty()) {
            listener.onEmpty();
        } else if (pin.length() == PIN_LENGTH && !key.equals("DEL")) {
            listener.onComplete(pin);
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }
}
