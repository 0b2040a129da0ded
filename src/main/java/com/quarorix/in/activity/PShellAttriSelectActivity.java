/*
 * Shows a vertical list of phone-case brands and models built from the current product's attribute
 * groups, and closes itself when a "com.quarorix.in.pay" broadcast arrives. onCreate wires the
 * RecyclerView to an adapter over the shared pshellModels list, restores or fetches the
 * ProductInfo, and then calls loadModels. loadModels fills that list in place, merges groups with
 * matching models into one row with several colors, and inserts a per-brand entry. sortBrandsFirst
 * then reorders the list before the adapter is told to refresh. The adapter also receives this
 * screen's launch Intent.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.view.PshellModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PShellAttriSelectActivity extends QuarorixInBaseActivity {
    private TextView titleView;

    private TextView backIcon;

    private PshellModelAdapter adapter;

    private LinearLayoutManager layoutManager;

    RecyclerView pshellRecycler;

    /**
     * Backing list handed to the adapter by reference, so loadModels and sortBrandsFirst change it
     * in place and then call notifyDataSetChanged.
     */
    List<PshellModel> pshellModels = new ArrayList<PshellModel>();
    ProductInfo productInfo;
    private Set<String> brandSet = new HashSet<String>();

    /**
     * Any "com.quarorix.in.pay" broadcast closes this screen without an animation.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PShellAttriSelectActivity.this.finish();
            PShellAttriSelectActivity.this.overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_pshell_select_layout);
        initViews();
        pshellRecycler = (RecyclerView) findViewById(R.id.recycler_pshell);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pshellRecycler.setLayoutManager(layoutManager);
        pshellRecycler.setHasFixedSize(true);
        adapter = new PshellModelAdapter(this, R.layout.lofterin_pshell_item, pshellModels, getIntent());
        pshellRecycler.setAdapter(adapter);

        // After process or activity recreation, the saved ProductInfo is used instead of asking
        // the application for its current product again.
        if (savedInstanceState != null){
            productInfo = (ProductInfo)savedInstanceState.getSerializable("productInfo");
        }else{
            productInfo = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo();
        }
        loadModels();
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
        ActivityUtils.trackEvent("inpin_phonecasemodels_uv", false);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.nav_bar_title);
        backIcon = (TextView) findViewById(R.id.back_icon);
        titleView.setText("选择手机型号");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Without a ProductInfo, the screen backs out immediately. Otherwise each YinAttrGroup yields
     * one PshellModel and one PshellColor, both tagged with the group id. The model either becomes
     * a new row or only contributes its color to an existing row with the same string form.
     */
    private void loadModels() {
        if (productInfo == null) {
            onBackPressed();
            return;
        }
        List<YinAttrGroup> list = productInfo.getYinAttrGroup();
        for (int i = 0; i < list.size(); i++) {
            YinAttrGroup group = list.get(i);
            PshellModel pshellModel = new PshellModel();
            PshellModel.PshellColor pshellColor = new PshellModel.PshellColor();
            pshellModel.setAttrid(group.getId());
            pshellColor.setAttrid(group.getId());
            List<Map<String, String>> groupDetail = group.getYinAttrGroupNames();
            for (int k = 0; k < groupDetail.size(); k++) {
                Map<String, String> map = groupDetail.get(k);
                // Only these four attribute names are used; any other name-value pair in the group
                // is ignored.
                switch (map.get("name")) {
                    case "品牌":
                        pshellModel.setBrand(map.get("value"));
                        break;
                    case "机型":
                        pshellModel.setModel(map.get("value"));
                        break;
                    case "颜色名":
                        pshellColor.setColorName(map.get("value"));
                        break;
                    case "颜色值":
                        pshellColor.setColor(Color.parseColor(map.get("value")));
                        break;
                }
            }
            // colorGroups decides whether this model was seen before. The first group with a given
            // string form creates the row and its color list, and later matches only append their
            // color. Example: groups A(red) and B(blue) with the same string form give one row
            // whose colorList is [red, blue], and B's own model object is discarded.
            if (colorGroups.get(pshellModel.toString()) == null) {
                List<PshellModel.PshellColor> colorList = new ArrayList<PshellModel.PshellColor>();
                colorList.add(pshellColor);
                colorGroups.put(pshellModel.toString(), colorList);
                pshellModel.setColorList(colorList);
                try {
                    // The group image JSON is read by position: element 0 is the logo, 1 the
                    // foreground and 2 the background. A JSONException is only printed, so the row
                    // is still added without those URLs.
                    JSONArray array = new JSONArray(group.getAttrGroupImage());
                    pshellModel.setLogoUrl(((JSONObject) array.get(0)).getString("value"));
                    pshellModel.setForegroundUrl(((JSONObject) array.get(1)).getString("value"));
                    pshellModel.setBackgroundUrl(((JSONObject) array.get(2)).getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Before the first row of each brand, a clone with attrid -1 is inserted. Example:
                // rows X/M, X/N and Y/P become [X(-1), X/M, X/N, Y(-1), Y/P].
                if (!brandSet.contains(pshellModel.getBrand())){
                    try {
                        PshellModel newPshellModel = (PshellModel) pshellModel.clone();
                        newPshellModel.setAttrid(-1L);
                        pshellModels.add(newPshellModel);
                        brandSet.add(pshellModel.getBrand());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                pshellModels.add(pshellModel);
            } else {
                colorGroups.get(pshellModel.toString()).add(pshellColor);
            }
        }
        sortBrandsFirst();
        adapter.notifyDataSetChanged();
    }

    /**
     * 品牌型号排到前面(当前手机品牌, Apple)
     */
    private void sortBrandsFirst() {
        List<PshellModel> sameList = new ArrayList<PshellModel>();
        List<PshellModel> iphoneList = new ArrayList<PshellModel>();
        // remove(i) shifts later entries left, so i and size are both decremented to examine the
        // same index again. Entries whose brand matches Build.BRAND are checked first, so on a
        // device whose brand is apple they go to the front.
        for (int i=0, size=pshellModels.size(); i<size; ++i) {
            if (pshellModels.get(i).getBrand().equalsIgnoreCase(Build.BRAND)) {
                sameList.add(pshellModels.remove(i));
                --i;
                --size;
            } else if (pshellModels.get(i).getBrand().equalsIgnoreCase("apple")) {
                iphoneList.add(pshellModels.remove(i));
                --i;
                --size;
            }
        }
        // Device-brand entries are placed at the start and "apple" entries at the end, and all
        // other entries keep their relative order. Example on a "samsung" device: [Apple, Samsung,
        // Huawei] becomes [Samsung, Huawei, Apple].
        pshellModels.addAll(0, sameList);
        pshellModels.addAll(iphoneList);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    /**
     * Maps a model's string form to the shared color list of its row. It is filled only by
     * loadModels.
     */
    Map<String, List<PshellModel.PshellColor>> colorGroups = new HashMap<String, List<PshellModel.PshellColor>>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved here so that onCreate can restore it from the Bundle instead of the application
        // singleton.
        outState.putSerializable("productInfo", productInfo);
        super.onSaveInstanceState(outState);
    }
}
