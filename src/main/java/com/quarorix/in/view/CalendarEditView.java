/*
 * Panel for editing a single calendar day. The inflated layout supplies an input field, a clear
 * button and a strip of icons built from CalendarIconContract.ICONS, and each user action goes to
 * the one EditListener. setDay fills the field while the listener is detached, so loading a day is
 * not reported as an edit. expand applies the height given earlier through setHeight, and collapse
 * detaches the panel from its parent. The column is only stored for the caller to read back.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarorix.in.R;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarIconContract;

/**
 * The panel that opens under a row of the month being edited: an icon to put on the chosen day
 * (or none), and the day's event text.
 */
public class CalendarEditView extends LinearLayout {

    public interface EditListener {
        void onIconChanged(CalendarIconContract.CalendarEditDisplay display);

        void onEventChanged(String text);
    }

    private EditListener listener;
    private EditText input;
    private boolean expanded;
    private int column;
    private int height;

    public CalendarEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after the children are inflated, so findViewById works here. The
        // layout must hold et_input, input_recover and image_group, or these lookups return null
        // and the calls on them fail.
        input = (EditText) findViewById(R.id.et_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, each keystroke included. The null check covers the time
                // before setOnEditListener is called, and the moment setDay clears the listener.
                if (listener != null) {
                    listener.onEventChanged(s.toString());
                }
            }
        });
        findViewById(R.id.input_recover).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A null display means the day's icon is removed.
                    listener.onIconChanged(null);
                }
            }
        });
        ViewGroup icons = (ViewGroup) findViewById(R.id.image_group);
        // The loop variable is final so each anonymous display captures its own drawable id.
        // Without that, every icon would report the same id.
        for (final int drawableId : CalendarIconContract.ICONS) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(drawableId);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIconChanged(new CalendarIconContract.CalendarEditDisplay() {
                            @Override
                            public int getDrawableId() {
                                return drawableId;
                            }
                        });
                    }
                }
            });
            // Width 0 with weight 1 splits the strip equally, e.g. five icons each take a fifth.
            icons.addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Shows the day's event for editing; the listener is set afterwards, so this reports nothing. */
    public void setDay(CalendarDay day) {
        EditListener keep = listener;
        // setText calls afterTextChanged synchronously. With the listener null at that moment, the
        // loaded event is not echoed back as a change; restoring it afterwards keeps later typing
        // reported.
        listener = null;
        input.setText(day.getEvent());
        listener = keep;
    }

    public void setOnEditListener(EditListener listener) {
        this.listener = listener;
    }

    /**
     * Read only by expand. Until this is called the height is 0, and expand would give the panel
     * no height.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are null before the panel is added to a parent; then only the flag
        // changes.
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Closes the panel and takes it out of the month. */
    public void collapse() {
        expanded = false;
        // On a panel that is already detached, collapse only clears the flag.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
