/*
 * Lets the user choose how many frames a framed picture has and then opens the photo picker. The
 * grid choices 1, 2 and 3 are squared into frame counts of 1, 4 and 9 and written into the current
 * product config. The next button clears the album selection and calls loadFrames, which starts
 * loading the frame, cover and indicator images of every model with that count. The
 * FrameImageCallback instances share pendingUrls and allLoaded with loadFrames and call openPicker
 * once the first model's images are in. A "com.quarorix.in.pay" broadcast closes the screen.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.FPModel;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.b.FramedPictureConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.view.FrameSelectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FramedPictureCountSelectActivity extends QuarorixInBaseActivity {
    RecyclerView countList;
    View nextButton;
    FrameSelectAdapter countAdapter;
    View backButton;
    TextView titleText;
    ProgressDialog progressDialog;
    QuarorixInImageLoader imageLoader;
    /**
     * URLs of the first matching model still loading; being a set, a URL that model uses twice is
     * waited for only once.
     */
    HashSet<String> pendingUrls = new HashSet<>();
    /**
     * Squared grid size; starts at 1 to match the setFrameCount(1) call in onCreate.
     */
    int frameCount = 1;

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FramedPictureCountSelectActivity.this.finish();
            FramedPictureCountSelectActivity.this.overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_photoframe_select_layout);
        setFrameCount(1);
        setupViews();
        imageLoader = QuarorixInImageLoader.getInstance(this);
        IntentFilter f = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, f);
    }

    private void setupViews() {
        bindViews();
        bindListeners();
        // The title shows the current product's key.
        titleText.setText(QuarorixInApplication.getInstance().getCurrentProduct().getKey());
        countAdapter = new FrameSelectAdapter(R.layout.framedpicture_countselect_item, Arrays.asList(1, 2, 3));
        countList.setAdapter(countAdapter);
        LinearLayoutManager l = new LinearLayoutManager(this);
        l.setOrientation(LinearLayoutManager.HORIZONTAL);
        countList.setLayoutManager(l);
        countAdapter.setOnFrameSelectedListener(new FrameSelectAdapter.OnFrameSelectedListener() {
            @Override
            public void onFrameSelected(int index, Integer fpCount) {
                // Example: choosing 3 gives 3 * 3 = 9 frames, which is stored here and written to
                // the config.
                frameCount = fpCount * fpCount;
                setFrameCount(frameCount);
            }
        });
        progressDialog = new ProgressDialog(this, "");
    }

    private void bindViews() {
        countList = (RecyclerView) findViewById(R.id.recycler_frame_count_select);
        nextButton = findViewById(R.id.btn_next);
        backButton = findViewById(R.id.back_icon);
        titleText = (TextView) findViewById(R.id.nav_bar_title);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album selection is emptied on each tap, before any frame image loads.
                QuarorixInApplication.getInstance().getController().getAlbumController().getSelection().clearAll();
                loadFrames();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FramedPictureCountSelectActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Set once the picker has opened or a pending URL has failed, so later callbacks of the same
     * round do nothing.
     */
    boolean allLoaded = false;

    /**
     * The picker opens when the three images of the first matching model have loaded. Images of
     * the other models only warm the cache. With no matching model, the progress dialog is closed
     * and the picker never opens.
     */
    private void loadFrames() {
        progressDialog.show();
        // Reset on each tap so a new round can open the picker again.
        allLoaded = false;
        ArrayList<FPModel> models = filterByCount(frameCount);
        // The progress dialog is already showing at this point, so it is closed before returning.
        if (models == null || models.size() == 0) {
            progressDialog.cancel();
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            FPModel model = models.get(i);
            if (i == 0) {
                pendingUrls.add(model.getFrameImage());
                pendingUrls.add(model.getCoverImage());
                pendingUrls.add(model.getIndicatorImage());
            }
            // Each URL gets its own callback instance, and all of them read and change the shared
            // pendingUrls and allLoaded.
            imageLoader.loadImage(model.getFrameImage(), new FrameImageCallback(), 0, 0);
            imageLoader.loadImage(model.getCoverImage(), new FrameImageCallback(), 0, 0);
            imageLoader.loadImage(model.getIndicatorImage(), new FrameImageCallback(), 0, 0);
        }
    }

    private void openPicker() {
        progressDialog.cancel();
        ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
        if (config != null && config instanceof FramedPictureConfig) {
            FramedPictureConfig framedPictureConfig = (FramedPictureConfig) config;
            // Clears any images left on the product config before the picker opens.
            framedPictureConfig.setImages((List) null);
        }
        Intent intent = new Intent(this, PickerActivity.class);
        // The picker receives all of this activity's extras.
        intent.putExtras(this.getIntent());
        startActivity(intent);
    }

    public void setFrameCount(int count) {
        // Other product types ignore the count.
        if (QuarorixInApplication.getInstance().getCurrentProduct() instanceof FramedPictureConfig) {
            FramedPictureConfig config = (FramedPictureConfig) QuarorixInApplication.getInstance().getCurrentProduct();
            config.applyCount(count);
        }
    }

    /**
     * Returns null when the product is not a framed picture or has no models, and a possibly empty
     * list otherwise; loadFrames treats both alike. Example: with models of counts 1, 4 and 4 and
     * a count of 4, the last two are returned in order.
     */
    public ArrayList<FPModel> filterByCount(int count) {
        FramedPictureConfig config = null;
        ProductConfig c = QuarorixInApplication.getInstance().getCurrentProduct();
        if (c != null && c instanceof FramedPictureConfig) {
            config = (FramedPictureConfig) c;
        }
        if (config != null && config.getModels() != null) {
            ArrayList<FPModel> filtered = new ArrayList<>();
            for (FPModel model : config.getModels()) {
                if (model.getCount() == count) {
                    filtered.add(model);
                }
            }
            return filtered;
        } else {
            return null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field keeps the receiver from being unregistered twice.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    class FrameImageCallback implements QuarorixInImageLoader.ImageListener {
        @Override
        public void onLoaded(Object bmp, String url) {
            // Each URL counts once. A failed load of a pending URL clears the set and closes the
            // progress dialog.
            if (pendingUrls.contains(url)) pendingUrls.remove(url);
            // Example: with three pending URLs, the third load empties the set and opens the
            // picker; allLoaded then stops any later callback from opening it again.
            if (!allLoaded && pendingUrls.size() == 0) {
                allLoaded = true;
                openPicker();
            }
        }

        @Override
        public void onError(int errorCode, String url) {
            // Errors for URLs that are not pending, such as other models' images, are ignored.
            if (!allLoaded && pendingUrls.contains(url)) {
                allLoaded = true;
                pendingUrls.clear();
                progressDialog.cancel();
            }
        }

        @Override
        public boolean isStopped() {
            // Loads are never cancelled through the listener.
            return false;
        }
    }


}
