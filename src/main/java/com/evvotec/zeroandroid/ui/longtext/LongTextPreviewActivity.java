/*
 * Shows long text restored into a LongEditText and saves it as an image to a chosen album. The
 * font, size, alignment and text arrive as intent extras and are applied in initView. initData
 * fills a horizontal album list from getAlbumList, whose entry 0 is a blank placeholder, so index
 * 1 is the default pick. On confirm, nextAction draws the whole ScrollView into a bitmap and saves
 * it through SaveImageTask. It records the file in selectedAlbum through DataManager and then
 * opens ShareGoActivity with the file path.
 */
package com.evvotec.zeroandroid.ui.longtext;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.AlbumPickAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.SaveImageTask;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.LongEditText;
import com.rey.material.widget.Button;
import com.socks.library.KLog;

import java.io.File;
import java.util.List;

public class LongTextPreviewActivity extends BaseActivity {

    @BindView(R.id.rotata_state)
    ImageView imageState;
    @BindView(R.id.save_to_album)
    TextView saveAlbumTitle;
    @BindView(R.id.ll_body_showed)
    LinearLayout mLinearLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    AlbumPickAdapter albumAdapter;
    /**
     * This is the album the saved picture is added to. It starts as index 1 of the album list and
     * is replaced by picks from the adapter and by showEditDialog after an album is created.
     */
    DLocalAlbumInfo selectedAlbum;
    /**
     * Assigned in initView and drawn by saveScreenshot, so initView must run before any save.
     */
    ScrollView scrollView;
    /**
     * Receives album picks from AlbumPickAdapter; message code 274 carries the chosen DLocalAlbumInfo
     * in obj.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // an album was picked in the album list
                case 274:
                    selectedAlbum = (DLocalAlbumInfo) msg.obj;
                    saveAlbumTitle.setText("保存到:"+selectedAlbum.getTitle());
                    break;
            }
        }
    };


    @OnClick(R.id.ll_body_showed)
    void openOrClose(){
        if(mRecyclerView.getVisibility() == View.VISIBLE){
            imageState.setRotation(180);
        }else{
            imageState.setRotation(0);
        }
        mRecyclerView.setVisibility(mRecyclerView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    @OnClick(R.id.iv_back)
    void backAction(){
        finish();
    }

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_longtext_preview;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        initView();
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With external storage mounted, the name is the current milliseconds followed by note.jpg, so
     * each save gets a new file. Without it, the fixed name in the cache directory means each save
     * overwrites the last one. The folder itself is not created here.
     */
    public File createNoteFile(){
        File saveFile;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File folder = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME));
            saveFile = new File(folder,System.currentTimeMillis()+"note.jpg");
        }else{
            saveFile = new File(getCacheDir(),"note.jpg");
        }
        return saveFile;
    }

    /**
     * Creates a new album from the typed name. Empty input shakes the field and shows a toast. On
     * success the list is reloaded, with its blank entry, and index 1 is selected, which is the
     * first album after the placeholder rather than necessarily the new one.
     */
    public void showEditDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.dialog_style_edit);
        final InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_edit);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.SimpleDialogLight);
        final EditText text = (EditText) window.findViewById(R.id.et_title);
        text.requestFocus();
        manager.showSoftInput(text, 0);
        Button cancel = (Button)window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnFinish = (Button)window.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(text.getText())){
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    text.startAnimation(animation);
                    ToastUtils.showToast(mActivity, "请输入文字");
                }else {
                    if(DataManager.getInstance().createAlbum(text.getText().toString())){
                        KLog.e("更新");
                        List<DLocalAlbumInfo> list = getAlbumList();
                        albumAdapter.setData(list);
                        selectedAlbum = list.get(1);
                        saveAlbumTitle.setText("保存到:"+selectedAlbum.getTitle());
                        dialog.dismiss();
                    }else{
                        ToastUtils.showToast(mActivity, "创建失败");
                    }
                }
            }
        });
    }

    /**
     * The height is the sum of the children's heights, so the bitmap covers all scrollable content
     * rather than only the visible part. RGB_565 uses 2 bytes per pixel, so 1080 by 5000 pixels
     * takes about 10.8 MB. A zero width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap captureScrollView(ScrollView scrollView) {
        int i = 0;
        int h = 0;
        while (i < scrollView.getChildCount()) {
            h += scrollView.getChildAt(i).getHeight();
            i++;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),h,Bitmap.Config.RGB_565);
        scrollView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void saveScreenshot(final File file, final OnSaveListener callback) {
        final Bitmap bitmap = captureScrollView(scrollView);
        SaveImageTask task = new SaveImageTask(mActivity,bitmap,file.getAbsolutePath(),true);
        task.execute();
        task.setSaveListener(callback);
    }

    @OnClick(R.id.iv_selector_ok)
    void nextAction(){
        final File file = createNoteFile();
        saveScreenshot(file, new OnSaveListener() {
            @Override
            public void onFinish(String filePath) {
                if(selectedAlbum != null){
                    DImageInfo imageInfo = new DImageInfo();
                    imageInfo.setCreateTime(System.currentTimeMillis());
                    imageInfo.setLocalImagePath(file.getAbsolutePath());
                    imageInfo.setLocalAlbumMd5(selectedAlbum.getLocalAlbumMD5());
                    DataManager.getInstance().addImage(imageInfo);
                }
                Intent intent = new Intent(LongTextPreviewActivity.this, ShareGoActivity.class);
                intent.putExtra("saveOrShareFilePath", file.getAbsolutePath());
                intent.putExtra("shareLongText", true);
                startActivity(intent);
            }
        });
    }

    protected void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        String text = getIntent().getStringExtra("longEditText");
        LongEditText editText =(LongEditText) findViewById(R.id.edit);
        editText.restoreViews(text);
        // The editor hands over its font, size (in px) and alignment so the picture matches it.
        String typeface = getIntent().getStringExtra("typeface");
        // The typeface extra is a font file path; it is applied only when that file exists,
        // otherwise the default font stays.
        if (FileUtil.isFileExist(typeface)) {
            editText.setTypeface(Typeface.createFromFile(typeface));
        }
        // When the textSize extra is absent, the view keeps its current size.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getIntent().getFloatExtra("textSize", editText.getTextSize()));
        // gravityIndex indexes LongTextActivity.gravitys and defaults to 0; an index outside that
        // array throws.
        editText.setGravity(LongTextActivity.gravitys[getIntent().getIntExtra("gravityIndex", 0)]);
        // Clicking the header runs openOrClose once through its bound listener, flipping the album
        // list's initial visibility and setting the arrow to match.
        mLinearLayout.performClick();
    }

    protected void initData() {
        List<DLocalAlbumInfo> list = getAlbumList();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        albumAdapter = new AlbumPickAdapter(mActivity,list,messageHandler);
        mRecyclerView.setAdapter(albumAdapter);
        // This relies on getAlbumList returning at least two entries: the placeholder and one real
        // album.
        selectedAlbum = list.get(1);
        saveAlbumTitle.setText("保存到:"+selectedAlbum.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When no albums exist, default albums are created and the list is read again. A blank
     * DLocalAlbumInfo is then inserted at index 0 of the list DataManager returned. That
     * placeholder is why callers treat index 1 as the first real album.
     */
    public List<DLocalAlbumInfo> getAlbumList(){
        List<DLocalAlbumInfo> list = DataManager.getInstance().getAlbumList();
        if(list.size() <=0){
            DataManager.getInstance().initDefaultAlbums();
            list = DataManager.getInstance().getAlbumList();
        }
        list.add(0,new DLocalAlbumInfo());
        return list;
    }
}
