/*
 * Adapts a list of SizeOption items so the user can choose a quantity per size, and reports
 * selection changes to a SelectionListener. getView binds each row: tapping a row whose quantity
 * is 0 raises it to 1, and the add and cut buttons then adjust it through increment and decrement.
 * Those two methods update the item's quantity and three counters shared by all rows,
 * selectedTotal, maleCount and femaleCount. They call the listener when a counter goes from 0 to 1
 * or from 1 to 0, and increment calls it without a null check. Row labels come from parsing each
 * item's name as a JSON array of objects that carry a "value" key.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.activity.TshirtSizeSelectActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TshirtSizeAdapter extends ArrayAdapter<TshirtSizeSelectActivity.SizeOption> {

    /**
     * Caches the child lookups and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        public View rootView;
        public LinearLayout countSelector;
        public ImageView cutButton, addButton;
        public TextView countText, sexText, sizeText, longText;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.countSelector = (LinearLayout) rootView.findViewById(R.id.ll_count_selector);
            this.cutButton = (ImageView) rootView.findViewById(R.id.iv_cut);
            this.addButton = (ImageView) rootView.findViewById(R.id.iv_add);
            this.countText = (TextView) rootView.findViewById(R.id.tv_count);
            this.sexText = (TextView) rootView.findViewById(R.id.tv_sex);
            this.sizeText = (TextView) rootView.findViewById(R.id.tv_size);
            this.longText = (TextView) rootView.findViewById(R.id.tv_long);

        }
    }

    public interface SelectionListener {

        public void onFirstItemSelected();

        public void onAllItemsCleared();

        public void onMaleFirstSelected();

        public void onMaleCleared();

        public void onFemaleFirstSelected();

        public void onFemaleCleared();
    }

    int layoutId;
    SelectionListener listener;
    List<TshirtSizeSelectActivity.SizeOption> items;
    /**
     * Sum of quantities added through this adapter, which is also maleCount plus femaleCount.
     */
    int selectedTotal = 0;
    /**
     * Set false on the first selection and true when selectedTotal drops from 1 to 0; decrement
     * changes no counter while it is true.
     */
    boolean noneSelected = true;
    private int maleCount;
    private int femaleCount;


    public TshirtSizeAdapter(Context context, int layoutResourceId, List<TshirtSizeSelectActivity.SizeOption> objects) {
        super(context, layoutResourceId, objects);
        this.layoutId = layoutResourceId;
        this.items = objects;

    }


    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its holder in the tag set below.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The anonymous click handlers need a final reference to the holder.
        final ViewHolder finalHolder = holder;
        int shownQuantity = items.get(position).getQuantity();
        holder.countText.setText(String.valueOf(shownQuantity));
        // INVISIBLE keeps the selector's space, so rows keep the same layout whether or not they
        // are selected.
        holder.countSelector.setVisibility(shownQuantity > 0 ? View.VISIBLE : View.INVISIBLE);
        // A disabled view does not deliver clicks, so only rows with quantity 0 respond to a row
        // tap; the handler also checks the quantity.
        holder.rootView.setEnabled(shownQuantity < 1);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getQuantity() < 1) {
                    // 0 -> 1
                    increment(position, finalHolder);
                    finalHolder.countSelector.setVisibility(View.VISIBLE);
                    finalHolder.rootView.setEnabled(false);
                }
            }
        });

        // The position is stored on the button at each bind, so a recycled button acts on the item
        // it currently shows.
        holder.addButton.setTag(position);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment((Integer) v.getTag(), finalHolder);
            }
        });

        holder.cutButton.setTag(position);
        holder.cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement((Integer) v.getTag(), finalHolder);
            }
        });

        try {
            String name = items.get(position).getName();
            // Entry 0 fills the sex text and entry 1 the size text, and later entries are joined
            // with no separator. For example, values "男", "M", "68" give 男, M and "68". An
            // exception stops the labelling but leaves the click handlers set.
            JSONArray array = new JSONArray(name);
            StringBuilder sizeBuilder = new StringBuilder();

            for (int i = 0; i < array.length(); i++) {
                switch (i) {
                    case 0:
                        // sex
                        holder.sexText.setText(parseSizeValue(array.get(i)));
                        break;
                    case 1:
                        // size
                        holder.sizeText.setText(parseSizeValue(array.get(i)));
                        break;
                    default:
                        sizeBuilder.append(parseSizeValue(array.get(i)));
                        break;
                }
            }
            holder.longText.setText(sizeBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder.rootView;
    }

    private String parseSizeValue(Object obj) {
        String value = "";
        try {
            // A missing "value" key gives an empty string; a non-object element throws
            // ClassCastException, which reaches the catch in getView.
            value = ((JSONObject) obj).get("value").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    private void increment(Integer obj, ViewHolder finalHolder) {
        // For example, quantity 2 becomes 3 and the count shows 3. If selectedTotal was 0,
        // onFirstItemSelected fires before it becomes 1.
        int quantity = items.get(obj).getQuantity();
        items.get(obj).setQuantity(++quantity);
        finalHolder.countText.setText(String.valueOf(quantity));

        if (selectedTotal == 0) {
            // 0 -> 1
            listener.onFirstItemSelected();
            noneSelected = false;
        }
        selectedTotal++;

        // Gender 0 counts toward maleCount, and any other value counts toward femaleCount.
        if (items.get(obj.intValue()).getGender() == 0) {
            if (maleCount == 0) {
                // 0 -> 1
                listener.onMaleFirstSelected();
            }
            maleCount++;
        } else {
            if (femaleCount == 0) {
                // 0 -> 1
                listener.onFemaleFirstSelected();
            }
            femaleCount++;
        }
    }

    private void decrement(Integer obj, ViewHolder finalHolder) {
        int quantity = items.get(obj).getQuantity();
        // Taken before the decrement, so a press at 0 leaves the counters alone.
        boolean hadQuantity = quantity > 0;
        quantity--;
        // At 1 the quantity reaches 0, so the selector is hidden and the row is enabled again so a
        // row tap can select it; the quantity never goes below 0.
        if (quantity < 1) {
            finalHolder.countSelector.setVisibility(View.INVISIBLE);
            finalHolder.rootView.setEnabled(true);
            quantity = 0;
        }
        items.get(obj).setQuantity(quantity);
        finalHolder.countText.setText(String.valueOf(quantity));
        // The counters are decremented only when the quantity was above 0, so the totals follow
        // the actual quantities.
        if (!noneSelected && hadQuantity) {
            // The callback runs while the total is still 1, just before it drops to 0.
            if (selectedTotal == 1) {
                // 1 -> 0
                listener.onAllItemsCleared();
                noneSelected = true;
            }
            selectedTotal--;

            if (items.get(obj.intValue()).getGender() == 0) {
                if (maleCount == 1) {
                    // 1 -> 0
                    listener.onMaleCleared();
                }
                maleCount--;
            } else {
                if (femaleCount == 1) {
                    // 1 -> 0
                    listener.onFemaleCleared();
                }
                femaleCount--;
            }
        }
    }

}
