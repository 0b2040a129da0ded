/*
 * Overlays a minus, count and plus strip along the bottom of a full-size image. The listener owns
 * the count. Each tap reads the current number from it and adds or subtracts one. The view then
 * either shows and reports the new value, or asks the listener to delete the photo when the count
 * would fall below one. Without a listener the buttons do nothing.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A photo print of the wash list: the photo, and under it a stepper of how many prints (at one,
 * minus removes the photo).
 */
public class SetNumberImage extends FrameLayout {
    /** Reads and changes the photo's print count. */
    public interface WashNumberListener {
        void onNumberChanged(int num);

        int getNumber();

        void onDelete();
    }

    private final ImageView imageView;
    private final TextView numberText;
    private WashNumberListener listener;

    public SetNumberImage(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout stepper = new LinearLayout(context);
        stepper.setBackgroundColor(0xCC000000);
        stepper.setGravity(Gravity.CENTER);
        TextView minus = button(context, "－");
        numberText = button(context, "1");
        TextView plus = button(context, "＋");
        stepper.addView(minus);
        stepper.addView(numberText);
        stepper.addView(plus);
        // Added after the image, so it is drawn over the image's bottom edge.
        addView(stepper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(-1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(1);
            }
        });
    }

    /**
     * Text size 18 is in sp and the padding is in raw pixels, as these TextView and View setters
     * take them.
     */
    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setPadding(30, 10, 30, 10);
        return view;
    }

    private void change(int delta) {
        if (listener == null) {
            return;
        }
        // The starting value comes from the listener rather than the label, so a stale label does
        // not change the result.
        int num = listener.getNumber() + delta;
        // Example: at a count of 1, minus gives 0, so the photo is deleted and the label keeps its
        // old value. At 1, plus gives 2, which is shown and reported.
        if (num < 1) {
            listener.onDelete();
            return;
        }
        setNumber(num);
        listener.onNumberChanged(num);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Only changes the label and does not tell the listener, so it suits showing a count the
     * caller already holds.
     */
    public void setNumber(int number) {
        numberText.setText(String.valueOf(number));
    }

    public void setNumberOperation(WashNumberListener listener) {
        this.listener = listener;
    }
}
