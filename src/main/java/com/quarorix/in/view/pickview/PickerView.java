/*
 * Wraps an AreaPicker inside a focusable popup that spans the screen width. Wheel turns reach the
 * listener as index triples through onIndexSelected. Confirming reads the three current texts,
 * reports them, signals confirmation and then closes the popup, while cancel closes it without
 * reporting. Address data and any starting selection are fed in through the setters.
 */
package com.quarorix.in.view.pickview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarorix.in.R;

import org.json.JSONObject;

/**
 * The address picker at the bottom of the screen: three wheels (province, city, district) from the
 * address data, with a cancel and a confirm button (layout lofterin_distric_pw_layout).
 */
public class PickerView extends PopupWindow implements AreaPicker.OnOptionsSelectListener {

    public interface OnPickerListener {
        void onIndexChanged(int provinceIdx, int cityIdx, int areaIdx);

        void onAddressPicked(String province, String city, String district);

        void onPickerConfirm();
    }

    private final AreaPicker areaPicker;
    private final int rowHeight;
    private OnPickerListener listener;

    public PickerView(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.lofterin_distric_pw_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        // Forty dp per row converted to pixels, so at density 2.0 a row is 80 px.
        rowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        areaPicker = new AreaPicker(root.findViewById(R.id.optionspicker));
        areaPicker.setOptionsListener(this);
        root.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String[] texts = areaPicker.getCurrentTexts();
                    // Takes the first three entries of the returned texts in province, city,
                    // district order, and reports them before the confirm callback.
                    listener.onAddressPicked(texts[0], texts[1], texts[2]);
                    listener.onPickerConfirm();
                }
                // The popup closes on confirm even when no listener is set.
                dismiss();
            }
        });
    }

    public void setOnPickerListener(OnPickerListener listener) {
        this.listener = listener;
    }

    public void setTextSize(int textSize) {
        areaPicker.setTextSize(textSize);
    }

    /** The wheels are this many rows tall. */
    public void setVisibleItems(int count) {
        // Example: five rows at density 2.0 set the popup height to 5 * 80 = 400 px, replacing the
        // wrap-content height from the constructor.
        setHeight(count * rowHeight);
    }

    public void setAddressData(JSONObject data) {
        areaPicker.loadAreaData(data);
    }

    public void setSelectedAddress(String province, String city, String district) {
        areaPicker.selectByText(province, city, district);
    }

    public void setSelection(int province, int city, int district) {
        areaPicker.setCurrentIndices(province, city, district);
    }

    @Override
    public void onTextSelected(String province, String city, String district) {
    }

    @Override
    public void onIndexSelected(int province, int city, int district) {
        // Forwards each index change to the listener as it happens, before any confirm.
        if (listener != null) {
            listener.onIndexChanged(province, city, district);
        }
    }
}
