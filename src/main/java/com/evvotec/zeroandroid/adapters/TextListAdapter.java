package com.evvotec.zeroandroid.adapters;

import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.TextListInfo;
import com.evvotec.zeroandroid.ui.text.TextListActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

/**
 * The texts of one corpus: each row shows a text and its author, and a tap selects the row in
 * TextListActivity.
 */
public class TextListAdapter extends QuickAdapter<TextListInfo> {
    private final TextListActivity activity;

    public TextListAdapter(TextListActivity activity, int layoutResId, List<TextListInfo> data) {
        super(activity, layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, TextListInfo item) {
        helper.setText(R.id.tv_content, item.corpus_content)
                .setText(R.id.tv_author, item.corpus_author);
        // The listener is set on each bind because rows are recycled. The position is read at tap
        // time, so it is the row's current position, not the one it was bound at.
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectPosition(helper.getPosition());
            }
        });
    }

    /** Replaces all rows. */
    public void setData(List<TextListInfo> data) {
        // Drops the current rows; an empty list leaves none.
        replaceAll(data);
    }

    /** Adds rows after the last one. */
    public void addData(List<TextListInfo> data) {
        addAll(data);
    }
}
