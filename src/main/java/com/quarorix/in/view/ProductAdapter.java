/*
 * Feeds a recycler list of home entries. Each row is an image whose height follows the 750:400
 * artwork ratio scaled to the screen width. A null list gives no rows, and a loaded but empty list
 * gives a single row hosting the supplied empty view. Tapping a row opens a screen chosen from the
 * entry's product info and passes the entry along. Image fetching is left to the inherited
 * ImageLoadAdapter, which receives holders through its listener and can be paused while the list
 * flings.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorix.in.R;
import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.activity.HomeProductListActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.entity.YinHomeProduct;

import java.util.List;

/**
 * The rows of the home list and of a column: each shows an entry's home image and opens it, a
 * product in its detail screen and a column (an entry without product info) in a list of its own.
 * A loaded list without entries shows the empty view instead.
 */
public class ProductAdapter extends ImageLoadAdapter {
    /**
     * Used only for the single row shown when the loaded list is empty.
     */
    private static final int TYPE_EMPTY = -1;
    /** Home images are 750 x 400. */
    private static final float IMAGE_RATIO = 400f / 750f;

    private final Context context;
    private List<AdapterItem> items;
    private View emptyView;

    public static class AdapterItem {
        private final YinHomeProduct product;
        private int type;

        public AdapterItem(YinHomeProduct product) {
            this.product = product;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public ProductAdapter(Context context, List<AdapterItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<AdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** While the list flings, images wait until it settles. */
    public void setFlinging(boolean flinging) {
        setScrolling(flinging);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, while an empty one yields the single empty row below.
        if (items == null) {
            return 0;
        }
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this only for positions below a positive count, so items is non-null
        // here. Each entry's stored type becomes its view type.
        return items.isEmpty() ? TYPE_EMPTY : items.get(position).type;
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // The empty view itself becomes the holder's item view, so it has to be set before an
            // empty list is bound.
            return new CalendarCellState.CalendarCellStateItem(emptyView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.lofterin_imageview, parent, false);
        CalendarCellState.CalendarCellStateItem holder = new CalendarCellState.CalendarCellStateItem(view);
        holder.imageView = (ImageView) view.findViewById(R.id.image_view);
        holder.showFailure = true;
        return holder;
    }

    @Override
    public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
        if (items.isEmpty()) {
            return;
        }
        final YinHomeProduct product = items.get(position).product;
        int width = QuarorixInApplication.getInstance().getScreenWidthPx();
        holder.url = product.getHomeUrl();
        // Example: a screen 1080 px wide gives 1080 * 400 / 750 = 576 px of row height. The
        // requested decode size uses dp instead, so 360 dp wide asks for 192 dp high.
        holder.fixedHeight = (int) (width * IMAGE_RATIO);
        holder.reqWidth = QuarorixInApplication.getInstance().getScreenWidthDp();
        holder.reqHeight = (int) (holder.reqWidth * IMAGE_RATIO);
        holder.imageView.setContentDescription(product.getProductName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(product);
            }
        });
        // Hands the filled holder to the inherited listener, when one is set, for image binding.
        if (listener != null) {
            listener.bindHolder(holder);
        }
    }

    private void open(YinHomeProduct product) {
        // A product opens its product's own detail screen (the fabric book's preloads its covers).
        ProductConfig config = product.getProductInfo() == null ? null
                : QuarorixInApplication.getInstance().getProduct(product.getProductInfo().getProductType());
        // Three cases: no product info opens the column list; product info whose type has a
        // registered config opens that config's screen; product info with an unregistered type
        // falls back to the generic product screen.
        Class<?> screen = product.getProductInfo() == null ? HomeProductListActivity.class
                : config != null ? config.getActivityClass() : HomeProductActivity.class;
        Intent intent = new Intent(context, screen);
        intent.putExtra("YinHomeProduct", product);
        context.startActivity(intent);
    }
}
