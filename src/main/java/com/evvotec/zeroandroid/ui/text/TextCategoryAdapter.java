/*
 * Binds each text category to a row showing its title and image, and a row tap opens
 * TextListActivity with the category's id and title. Besides plain appends, it merges a refreshed
 * first page ahead of the rows already shown. Old rows whose corpus_id appears in the new page are
 * dropped.
 */
package com.evvotec.zeroandroid.ui.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.TextCategoryInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextCategoryAdapter extends QuickAdapter<TextCategoryInfo> {

    public TextCategoryAdapter(final Context context, int layoutResId, List<TextCategoryInfo> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final TextCategoryInfo item) {
        // An empty or null image URL falls back to a fixed default image address.
        String imageUrl = TextUtils.isEmpty(item.corpus_image_url) ? "http://images.example/default/180/1" : item.corpus_image_url;
       helper.setText(R.id.tv_image_text, item.corpus_title);
       ImageLoadHelper.getInstance().LoadImage(context, imageUrl, R.drawable.white_radius, (ImageView) helper.getView(R.id.iv_image), 2);
        // The listener is set on every bind, so a recycled row always opens the item it currently
        // shows.
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TextListActivity.class);
                intent.putExtra("fid",item.corpus_id);
                intent.putExtra("title",item.corpus_title);
                context.startActivity(intent);
            }
        });
    }

    /** Puts a fresh first page on top; older rows of the same categories give way to it. */
    public void addItemTop(List<TextCategoryInfo> items) {
        // New rows come first in their own order, followed by the kept old rows in theirs.
        // Example: shown A,B,C plus new B,D gives B,D,A,C.
        List<TextCategoryInfo> rows = new ArrayList<>(items);
        // getCount and getItem read the current rows, which stay unchanged until replaceAll.
        for (int i = 0; i < getCount(); i++) {
            boolean replaced = false;
            for (TextCategoryInfo item : items) {
                // An old row is dropped if any new row has the same non-null corpus_id. A null id
                // never matches, so such rows are never treated as duplicates.
                replaced |= item.corpus_id != null && item.corpus_id.equals(getItem(i).corpus_id);
            }
            if (!replaced) {
                rows.add(getItem(i));
            }
        }
        replaceAll(rows);
    }

    /** Adds a further page after the last row. */
    public void addItemLast(List<TextCategoryInfo> items) {
        addAll(items);
    }
}
