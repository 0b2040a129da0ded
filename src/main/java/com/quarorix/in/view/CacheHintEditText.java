package com.quarorix.in.view;

import android.content.Context;
import android.widget.EditText;

/**
 * A title field of the photo book cover: keeps its hint and its text, so that an empty title shows
 * the hint again.
 */
public class CacheHintEditText extends EditText {
    private String cacheHint;

    public CacheHintEditText(Context context) {
        super(context);
    }

    public void setCacheHint(String hint) {
        cacheHint = hint;
        setHint(hint);
    }

    /** Shows the text when show is set (the hint shows when the text is empty). */
    public void setCacheText(String text, boolean show) {
        // When show is false, the field keeps its current text and hint.
        if (show) {
            setText(text);
            // This puts back the cached hint, replacing any hint set directly since.
            setHint(cacheHint);
        }
    }
}
