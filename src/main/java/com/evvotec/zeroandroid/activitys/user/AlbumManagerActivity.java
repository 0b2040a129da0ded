/*
 * Shows the signed-in user's albums in a paged list with pull-to-refresh and load-more, and offers
 * an edit mode for deleting selected albums and a button to start album creation. onCreate checks
 * the user, wires the views, and loads page 1. reloadFirstPage and loadNextPage both go through
 * requestAlbums, which sends request 215 to RequestManager with listHandler as the callback.
 * listHandler reads the page info and passes album lists to showAlbums, which replaces or appends
 * depending on requestPage, so requestPage must be set before each request. deleteHandler receives
 * delete results, then reloads page 1 and leaves edit mode.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.AlbumManagerAdapter;
import com.evvotec.zeroandroid.activitys.image.CreateAlbumSplishActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.PicCategoryModel;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.imp.OnLoadNextListener;
import com.evvotec.zeroandroid.utils.NetworkUtils;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.LoadingMoreJLV;
import com.evvotec.zeroandroid.views.LoadingFooter;

import java.util.ArrayList;

/**
 * Description: 画册管理
 */
public class AlbumManagerActivity extends BaseActivity implements View.OnClickListener {

    private LoadingMoreJLV listView;
    private SwipeRefreshLayout refreshLayout;
    private AlbumManagerAdapter adapter;

    private boolean editMode;
    private TextView editText, cancelText,titleText;

    /**
     * Page info from the last successful list response; loadNextPage does nothing while it is
     * null, for example before the first page has arrived.
     */
    private PageInfo pageInfo;
    /**
     * requestPage tells showAlbums what to do with the next response: 1 replaces the list and 2
     * appends to it. nextPage holds page_next, where -1 marks the last page.
     */
    private int nextPage, requestPage;
    /**
     * When true, requestAlbums passes "afao" as the last request argument instead of null; it is
     * cleared only when a response reports page_next -1.
     */
    private boolean forceRefresh;

    private User user;
    /**
     * Read from the preference "isfirstcreatealbum", defaulting to true; it decides which screen
     * the create button opens.
     */
    private boolean firstCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_manager);

        user = App.getInstance().getUser_2();
        // A missing user, or a zero_id of -1, closes the screen at once, because every request
        // below sends user.zero_id.
        if (user == null || user.zero_id == -1) {
            ToastUtils.showToast(mContext, getString(R.string.s_accounts_warn));
            finish();
            return;
        }

        firstCreate = PreferenceUtils.getBoolean("isfirstcreatealbum", true);
        findView(R.id.ll_edit_album).setOnClickListener(this);
        cancelText = (TextView) findView(R.id.tv_cancel);
        findView(R.id.ll_cancel).setOnClickListener(this);
        findView(R.id.ll_create_album).setOnClickListener(this);

        titleText = (TextView) findView(R.id.tv_album_manager);
        editText = (TextView) findView(R.id.vtv_edit);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.fb_reply_refresh);
        listView = (LoadingMoreJLV) findView(android.R.id.list);

        // The adapter also gets listHandler; the 503 case below reads the adapter's selected
        // albums to update the edit button and the title.
        adapter = new AlbumManagerAdapter(this, R.layout.item_album_manager, null, listHandler);

        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
        listView.setLoadNextListener(new OnLoadNextListener() {

            @Override
            public void onLoadNext() {
                loadNextPage();
            }
        });

        reloadFirstPage();
    }

    private void reloadFirstPage() {
        requestPage = 1;
        requestAlbums(1);
    }

    /**
     * Public entry that loads page 1 again with forceRefresh set, so the request carries "afao"
     * until the last page is reached.
     */
    public void refreshAll() {
        forceRefresh = true;
        reloadFirstPage();
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Marks the coming response as an append for showAlbums, even though no request is sent
        // when pageInfo is still null.
        requestPage = 2;
        if (pageInfo != null) {
            nextPage = pageInfo.page_next;
            requestAlbums(nextPage);
        }
    }

    /**
     * Sends request 215 for the given page with the string arguments "10" and the user's zero_id;
     * listHandler receives the result as message 501, or 502 on failure.
     */
    private void requestAlbums(int page) {
        RequestManager.getInstance().request(mContext, listHandler,
                215, page, new String[]{"10", user.zero_id + ""},
                forceRefresh ? "afao" : null);
    }

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    PicCategoryModel picCategoryModel = (PicCategoryModel) msg.obj;
                    if (picCategoryModel.code == 200) {
                        pageInfo = picCategoryModel.data.page_info;
                        // Example: page_next 3 leaves the footer Idle, and the next loadNextPage
                        // asks for page 3; page_next -1 shows TheEnd and clears forceRefresh.
                        nextPage = pageInfo.page_next;
                        if (nextPage == -1) {
                            forceRefresh = false;
                            listView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            // The list asks for the next page again only once it is idle.
                            listView.setState(LoadingFooter.State.Idle);
                        }
                        // A response whose code is not 200 only stops the refresh spinner and
                        // resets the footer.
                        showAlbums(picCategoryModel.data.album_list);
                    } else {
                        refreshLayout.setRefreshing(false);
                        listView.setState(LoadingFooter.State.Idle);
                    }
                    break;
                case 502:
                    refreshLayout.setRefreshing(false);
                    listView.setState(LoadingFooter.State.Idle);
                    ToastUtils.showToast(mContext, getString(R.string.s_operate_failed));
                    break;
                case 503:
                    // Example: with two albums selected, the delete text becomes visible and the
                    // title is formatted with 2; with none selected, the text is hidden again.
                    if (adapter.getselectedAlbum().size() > 0) {
                        editText.setVisibility(View.VISIBLE);
                    } else {
                        editText.setVisibility(View.INVISIBLE);
                    }
                    titleText.setText(String.format(getString(R.string.s_del_album_num), adapter.getselectedAlbum().size()));
                    break;
                default:
            }
        }
    };

    /**
     * Receives the result of the delete request 217. On 501 it reloads page 1 and resets the edit
     * UI without checking a response code; on 502 it only closes the dialog and shows a failure
     * toast.
     */
    public Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    reloadFirstPage();
                    dismissLoadingDialog();
                    editMode = false;
                    editText.setText(R.string.s_edit_1);
                    titleText.setText(R.string.s_album_manager_1);
                    adapter.setEdit(editMode);
                    adapter.notifyDataSetChanged();

                    ToastUtils.showToast(mContext, getString(R.string.s_del_success));
                    break;
                case 502:
                    dismissLoadingDialog();
                    ToastUtils.showToast(mContext, getString(R.string.s_del_failed));
                    break;
                default:
            }
        }
    };


    /**
     * Always stops the refresh spinner; any requestPage other than 1 or 2 leaves the adapter
     * unchanged.
     */
    protected void showAlbums(ArrayList<AlbumBox> albums) {
        refreshLayout.setRefreshing(false);
        if (requestPage == 1) {
            adapter.replaceAll(albums);
            adapter.notifyDataSetChanged();
        } else if (requestPage == 2) {
            adapter.addAll(albums);
            adapter.notifyDataSetChanged();
        }

        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_edit_album:
                // While edit mode is on, this button sends the delete for the selected albums.
                // Otherwise it enters edit mode with the delete text hidden until message 503
                // reports a selection.
                if (editMode) {
                    deleteSelected();
                }

                editMode = true;
                editText.setText(R.string.s_del);
                editText.setVisibility(View.INVISIBLE);

                cancelText.setText(R.string.s_cancel);
                titleText.setText(R.string.s_del_album_num_v);
                adapter.setEdit(editMode);
                adapter.notifyDataSetChanged();
                break;
            case R.id.ll_cancel:
                // Outside edit mode, cancel closes the screen; inside it, cancel restores the
                // normal labels and tells the adapter to leave edit mode.
                if (editMode) {
                    editMode = false;
                    editText.setText(R.string.s_edit_1);
                    editText.setVisibility(View.VISIBLE);
                    cancelText.setText(R.string.s_back);
                    titleText.setText(R.string.s_album_manager_1);
                    adapter.setEdit(editMode);
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
                break;
            case R.id.ll_create_album:
                // The network is checked before either creation screen opens.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, R.string.s_net_failed, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = null;
                // Both targets receive the user and request code 34, so onActivityResult handles
                // either one the same way.
                if (firstCreate){
                    intent = new Intent(mContext, CreateAlbumSplishActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 34);
                }else{
                    intent = new Intent(mContext, CreateAlbumActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 34);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 34:
                    // After an album is created, page 1 is reloaded with "re" as the last
                    // argument. This goes around requestAlbums, so the forceRefresh choice of
                    // argument does not apply here.
                    requestPage = 1;
                    RequestManager.getInstance().request(mContext, listHandler,
                            215, 1, new String[]{"10", user.zero_id + ""}, "re");
                    break;
                default:
            }
        }
    }

    private void deleteSelected() {
        // The loading dialog stays up until deleteHandler gets 501 or 502; request 217 sends the
        // user id along with the adapter's current selection.
        showLoadingDialog(getString(R.string.s_is_del_loading));
        ArrayList list = adapter.getselectedAlbum();
        RequestManager.getInstance().request(mContext, deleteHandler,
                217, 1, new String[]{user.zero_id + ""}, list);
    }
}
