/*
 * Shows a row of colour swatches and reports the tapped colour through a Handler. Each swatch is a
 * plain View sized from a dimension resource. Binding paints it with the colour resource at its
 * position, and a tap posts message 18 with that resource id in arg1, not the resolved colour.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evvotec.zeroandroid.R;

/**
 * The text colours as swatches; a tap sends message 18 to the handler with the colour resource in
 * arg1.
 */
public class ToolColorAdapter extends RecyclerView.Adapter<ToolColorAdapter.ViewHolder> {
    private final Activity activity;
    private final int[] colors;
    private final Handler handler;

    public ToolColorAdapter(Activity activity, int[] colors, Handler handler) {
        this.activity = activity;
        this.colors = colors;
        this.handler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(activity);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.tool_color_size);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Each side gets a margin of an eighth of the swatch size; a 40 px swatch gets 5 px
        // margins and takes 50 px of the row.
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // colors holds colour resource ids, which are resolved here through the activity's
        // resources.
        holder.itemView.setBackgroundColor(activity.getResources().getColor(colors[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 carries colors[position], the resource id, so the receiver must resolve it
                // again; arg2 stays 0.
                handler.sendMessage(handler.obtainMessage(18, colors[position], 0));
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
