/*
 * Shows the stored local albums as swipeable pages in a JazzyViewPager, with a "current/total"
 * page indicator. onCreate reads the album list from DataManager and creates default albums when
 * it is empty, then builds the pager adapter. A page-change listener keeps currentAlbum and the
 * indicator in step with the selected page. The create and edit buttons open
 * CreateLoaclAlbumActivity for a result. On a successful result, onActivityResult posts
 * MSG_REFRESH_ALBUMS, and the handler reloads the list and installs a new adapter.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.LocalAlbumPagerAdapter;
import com.evvotec.zeroandroid.activitys.user.CreateLoaclAlbumActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.List;

public class LocalAlbumActivity extends BaseActivity {



    private JazzyViewPager pager;
    private TextView pageIndicator;
    private LocalAlbumPagerAdapter pagerAdapter;
    private List<DLocalAlbumInfo> albums;
    /**
     * The album handed to the edit screen; set to the first album on load and on each refresh,
     * then replaced by onPageSelected as the user swipes.
     */
    private DLocalAlbumInfo currentAlbum;
    /**
     * Cached size of albums for the indicator text; it must be reassigned whenever albums is, or
     * the indicator shows a stale total.
     */
    private int albumCount;

    /**
     * The only message code the handler acts on.
     */
    private static final int MSG_REFRESH_ALBUMS = 12;

    /**
     * A Handler built without a Looper uses the Looper of the thread that constructs it, so the
     * refresh below runs on that thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_ALBUMS:
                    albums = DataManager.getInstance().getAlbumList();
                    // An empty store is filled with default albums and read again, so that
                    // albums.get(0) below has an element to return.
                    if (albums.size() <= 0) {
                        DataManager.getInstance().initDefaultAlbums();
                        albums = DataManager.getInstance().getAlbumList();
                    }
                    pagerAdapter = new LocalAlbumPagerAdapter(pager, currentActivity, albums);
                    albumCount = albums.size();
                    // A refresh always resets the selection to the first album, e.g. three albums
                    // give currentAlbum = albums.get(0) and the text "1/3".
                    currentAlbum = albums.get(0);
                    pageIndicator.setText("1/" + albumCount);
                    pager.setAdapter(pagerAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);

        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.tv_create_local_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 18 marks album creation; onActivityResult treats it like 19.
                startActivityForResult(new Intent(currentActivity, CreateLoaclAlbumActivity.class), 18);
            }
        });
        findView(R.id.tv_action_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LocalAlbumActivity.this,CreateLoaclAlbumActivity.class);
                // The album on the visible page goes to the editor under the "dLocalAlbumInfo"
                // extra; request code 19 marks an edit.
                intent.putExtra("dLocalAlbumInfo",currentAlbum);

                startActivityForResult(intent, 19);
            }
        });


        pageIndicator = (TextView) this.findView(R.id.page_indicator);
        pager = (JazzyViewPager) this.findView(R.id.pager_panel);
        albums = DataManager.getInstance().getAlbumList();
        if (albums.size() <= 0) {
            DataManager.getInstance().initDefaultAlbums();
            albums = DataManager.getInstance().getAlbumList();
        }
        if (albums.size() == 1) {

        }
        pagerAdapter = new LocalAlbumPagerAdapter(pager, currentActivity, albums);
        albumCount = albums.size();
        currentAlbum = albums.get(0);
        pageIndicator.setText("1/" + albumCount);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby albums are not
        // rebuilt while swiping.
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pager.setCurrentItem(0);
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes the same list the adapter was built from, so albums and the
                // pager must be replaced together.
                currentAlbum = albums.get(position);
                // position is zero-based, so the first page reads "1/n".
                pageIndicator.setText((position + 1) + "/" + albumCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the pager unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // No break here: creation falls through to the edit case, so both reload the
                // albums.
                case 18:

                case 19:
                    handler.sendMessage(handler.obtainMessage(MSG_REFRESH_ALBUMS));
                    break;
            }

        }
    }
}
