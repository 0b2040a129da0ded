/*
 * Lists the device's images, newest first, and returns the one the user taps. init reads the paths
 * once from MediaStore and shows an empty text when there are none. A tap sets RESULT_OK with a
 * one-element ArrayList of the path under INTENT_SELECTED_PICTURE, then finishes. The back button
 * finishes without setting a result.
 */
package com.evvotec.zeroandroid.ui.image.selectpic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;

import java.util.ArrayList;

/**
 * The gallery picker: lists the device's images, newest first, and returns the tapped one as
 * "intent_selected_picture" (a list of paths).
 */
public class SelectPictureActivity extends BaseActivity {
    /**
     * Its value is always an ArrayList of strings, here with exactly one path.
     */
    public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        getViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) getViewById(R.id.tv_title)).setText(R.string.card_gallery);
        final ArrayList<String> paths = loadPictures();
        getViewById(R.id.tv_empty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        GridView gridView = (GridView) getViewById(R.id.gv_pictures);
        gridView.setAdapter(new PictureAdapter(mActivity, paths));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                // paths is the same list the adapter shows, so the position picks the tapped
                // picture's path.
                selected.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putExtra(INTENT_SELECTED_PICTURE, selected));
                finish();
            }
        });
    }

    private ArrayList<String> loadPictures() {
        ArrayList<String> paths = new ArrayList<>();
        // Asks only for the DATA column, which holds the file path, sorted by DATE_ADDED
        // descending so the newest image comes first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query can return null. The list then stays empty and the empty text is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            // Closed once all rows are read, since the paths are already copied into the list.
            cursor.close();
        }
        return paths;
    }
}
