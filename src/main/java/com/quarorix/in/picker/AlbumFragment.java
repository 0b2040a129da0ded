/*
 * Shows one picker page chosen by the KEY_LOAD_CMD argument: a folder list for LOAD_FOLDERS or
 * LOAD_BUCKETS, otherwise a picture list. The fragment holds no picking logic. It hands its views,
 * adapters, dialog and bar to the AlbumController, which it fetches from QuarorixInApplication on
 * every use. onResume restores state from the arguments and then attaches the controller, and
 * onPause detaches it, so the controller drives these views only while the page is resumed.
 * Settings such as the mode and uiConfig live in the argument Bundle, which the framework keeps
 * across view recreation.
 */
package com.quarorix.in.picker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.widget.ProgressDialog;

import java.util.ArrayList;

/**
 * A page of the picker, run by AlbumController: the albums (load commands 2 and 3, FolderAdapter)
 * or the pictures of one album (0 and 1, GalleryImageAdapter), with a bar that counts the picked
 * pictures and goes on.
 */
public class AlbumFragment extends Fragment implements AlbumController.AlbumView {

    /** The picker screen's own navigation bar. */
    public interface NavigationBar {
        void setBackText(String text);

        void setBackVisibility(int visibility);

        void setNextVisibility(int visibility);

        void setNextClickListener(View.OnClickListener listener);

        void setNextText(String text);

        void setTitle(String title);

        void setTitleClickListener(View.OnClickListener listener);
    }

    /** The bar under the list when the picker's tabs show it (enableSubUi). */
    public interface BottomBar {
        void setVisibility(int visibility);

        void setLeftText(String text);

        void setCountText(String text);

        void setActionText(String text);

        void setActionVisibility(int visibility);

        /**
         * In this fragment, primary is the action button and secondary is the count text.
         */
        void setPrimaryClickListener(View.OnClickListener listener);

        void setSecondaryClickListener(View.OnClickListener listener);
    }

    private RecyclerView recyclerView;
    private View bar;
    private TextView leftView;
    private TextView countView;
    private TextView actionView;
    private TextView tipView;
    private GalleryImageAdapter adapter;
    private FolderAdapter folderAdapter;
    private ProgressDialog loadingDialog;
    private boolean active;
    private AlbumController.AlbumCallback state;

    /**
     * Gives the controller just the bar's setters. Each forwards to this fragment's own setter, so
     * both paths change the same views. Calls are valid only after onCreateView has found the
     * views.
     */
    private final BottomBar bottomBar = new BottomBar() {
        @Override
        public void setVisibility(int visibility) {
            bar.setVisibility(visibility);
        }

        @Override
        public void setLeftText(String text) {
            AlbumFragment.this.setLeftText(text);
        }

        @Override
        public void setCountText(String text) {
            AlbumFragment.this.setCountText(text);
        }

        @Override
        public void setActionText(String text) {
            AlbumFragment.this.setActionText(text);
        }

        @Override
        public void setActionVisibility(int visibility) {
            AlbumFragment.this.setActionVisibility(visibility);
        }

        @Override
        public void setPrimaryClickListener(View.OnClickListener listener) {
            AlbumFragment.this.setPrimaryClickListener(listener);
        }

        @Override
        public void setSecondaryClickListener(View.OnClickListener listener) {
            AlbumFragment.this.setSecondaryClickListener(listener);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must not be null: the fragment has to be created with a Bundle. The mode is
        // filled from the selection count only when absent, so a mode set by the caller or by an
        // earlier create is kept.
        Bundle args = getArguments();
        if (!args.containsKey(AlbumController.KEY_MODE)) {
            args.putInt(AlbumController.KEY_MODE, getController().getSelectionCount());
        }
        getController().ensureProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lofterin_fragment_picker, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        bar = root.findViewById(R.id.bottom_bar);
        leftView = (TextView) root.findViewById(R.id.btn_pop);
        countView = (TextView) root.findViewById(R.id.tv_count);
        actionView = (TextView) root.findViewById(R.id.btn_next);
        tipView = (TextView) root.findViewById(R.id.tv_tip);
        // The left button behaves like Back, so the activity's back handling decides whether the
        // page pops or the picker closes.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loadingDialog = new ProgressDialog(getActivity());
        // Both pages use a vertical list. Picture rows each hold several pictures, as
        // QuarorixGalleryImage groups them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        int loadCmd = getArguments().getInt(AlbumController.KEY_LOAD_CMD);
        // Exactly one of adapter and folderAdapter is set, and the getter for the other returns
        // null.
        if (loadCmd == AlbumController.Config.LOAD_FOLDERS || loadCmd == AlbumController.Config.LOAD_BUCKETS) {
            folderAdapter = new FolderAdapter(getController().getBucketClickListener());
            recyclerView.setAdapter(folderAdapter);
        } else {
            // The list starts empty. The adapter is also its own bind listener.
            adapter = new GalleryImageAdapter(getActivity(), R.layout.lofterin_album_gallery_image_item,
                    new ArrayList(), getController());
            adapter.setItemBindListener(adapter);
            recyclerView.setAdapter(adapter);
        }
        // A listener is added to each new RecyclerView, so a recreated view gets it again.
        recyclerView.addOnScrollListener(getController().getScrollListener());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is rebuilt on every resume from the current selection size, so it reflects
        // picks made elsewhere. It is set only when the host activity implements NavigationBar.
        if (getActivity() instanceof NavigationBar) {
            ((NavigationBar) getActivity()).setTitle(QuarorixInApplication.getInstance().getCurrentProduct()
                    .getPickHint(getController().getSelection().getSelItems().size()));
        }
        // active is false until the first onResume finishes, so restoreState gets true only on
        // that first resume. State is restored before attachView so the controller sees it when
        // attached.
        getController().restoreState(getArguments(), !active);
        getController().attachView(this);
        active = true;
    }

    @Override
    public void onPause() {
        // The controller is detached before super.onPause.
        getController().detachView(this);
        super.onPause();
    }

    /**
     * Looked up on each call instead of cached, so the fragment always uses the controller the
     * application currently holds.
     */
    private AlbumController getController() {
        return QuarorixInApplication.getInstance().getController().getAlbumController();
    }

    @Override
    public void setState(AlbumController.AlbumCallback state) {
        this.state = state;
    }

    @Override
    public boolean isActive() {
        // True from the end of the first onResume; no code here sets it back to false.
        return active;
    }

    @Override
    public AlbumController.Config getConfig() {
        // Null when there are no arguments or no config is stored. applyConfig writes the same key
        // and needs non-null arguments.
        return getArguments() == null ? null : (AlbumController.Config) getArguments().getParcelable("uiConfig");
    }

    @Override
    public void applyConfig(AlbumController.Config config) {
        getArguments().putParcelable("uiConfig", config);
    }

    @Override
    public GalleryImageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    @Override
    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BottomBar getBottomBar() {
        // Null unless KEY_ENABLE_SUB_UI is set, so callers must check.
        return getArguments().getBoolean(AlbumController.KEY_ENABLE_SUB_UI) ? bottomBar : null;
    }

    @Override
    public void setPrimaryClickListener(View.OnClickListener l) {
        actionView.setOnClickListener(l);
    }

    @Override
    public void setSecondaryClickListener(View.OnClickListener l) {
        countView.setOnClickListener(l);
    }

    @Override
    public void setBarVisibility(int visibility) {
        bar.setVisibility(visibility);
    }

    @Override
    public void setLeftVisibility(int visibility) {
        leftView.setVisibility(visibility);
    }

    @Override
    public void setActionVisibility(int visibility) {
        actionView.setVisibility(visibility);
    }

    @Override
    public void setLeftText(String text) {
        leftView.setText(text);
    }

    @Override
    public void setCountText(String text) {
        countView.setText(text);
    }

    @Override
    public void setActionText(String text) {
        actionView.setText(text);
    }

    @Override
    public void onCancel() {
        // The activity that started the picker receives RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /** -1 an error, 0 no pictures, 1 the list is shown. */
    @Override
    public void setLoadState(int state) {
        // State 1 hides the tip. A negative state shows the failure text, and 0 or any other value
        // shows the empty-album text.
        tipView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        tipView.setText(state < 0 ? "相册加载失败" : "相册中没有图片");
    }

    @Override
    public String getPickerClassName() {
        // The runtime class name, so a subclass reports its own name.
        return getClass().getName();
    }
}
