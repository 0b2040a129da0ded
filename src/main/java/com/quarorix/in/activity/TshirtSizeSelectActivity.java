/*
 * Lets the user pick how many shirts of each size to order, then submits the order. onCreate
 * builds one SizeOption per attribute group of the current product and gives the list to
 * TshirtSizeAdapter. The adapter's SelectionListener turns the Next button on when the first size
 * is picked and off when all are cleared, and shows or hides the male and female icons. Next calls
 * submit, which joins the picked ids and quantities and posts submitImage on a background thread.
 * Back on the UI thread, it opens payment or the address form depending on hasConsign.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.TshirtSizeAdapter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * After the T-shirt's upload: how many shirts of each size (the product's attribute groups), then
 * the order is made with the uploaded design (submitImage) and goes on to pay, or first to the
 * address when there is none.
 */
public class TshirtSizeSelectActivity extends QuarorixInBaseActivity {

    /** One size of the shirt (an attribute group) and how many are ordered. */
    public static class SizeOption implements Serializable {
        /**
         * The attribute group id that is sent in attrGroupIds.
         */
        private final long id;
        private final String name;
        /**
         * Set to 1 in onCreate when the group's first name entry has the value "女", otherwise 0.
         */
        private final int gender;
        /**
         * Starts at 0; submit includes only options whose quantity is above 0.
         */
        private int quantity;

        /** name: the group's [{name, value}] as JSON, sex first; gender 0 man, 1 woman. */
        public SizeOption(long id, String name, int gender) {
            this.id = id;
            this.name = name;
            this.gender = gender;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getGender() {
            return gender;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * The same list is passed to the adapter, and submit reads the quantities from it.
     */
    private final ArrayList<SizeOption> options = new ArrayList<>();
    private TextView nextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_tshirt_size_select_layout);
        ((TextView) findViewById(R.id.nav_bar_title)).setText("选择尺码");
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A current product must be set before this screen starts; when its info or its attribute
        // groups are null, no size rows are added.
        ProductInfo productInfo = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo();
        if (productInfo != null && productInfo.getYinAttrGroup() != null) {
            for (YinAttrGroup group : productInfo.getYinAttrGroup()) {
                // Each group needs at least one name entry, because the value of the first entry
                // decides the gender.
                options.add(new SizeOption(group.getId(), group.getName(),
                        "女".equals(group.getYinAttrGroupNames().get(0).get("value")) ? 1 : 0));
            }
        }
        TshirtSizeAdapter adapter = new TshirtSizeAdapter(this, R.layout.lofterin_tshirt_size_select_item, options);
        nextView = (TextView) findViewById(R.id.btn_next);
        // Next starts disabled, so nothing can be submitted until the adapter reports a first
        // selection.
        nextView.setEnabled(false);
        adapter.setSelectionListener(new TshirtSizeAdapter.SelectionListener() {
            @Override
            public void onFirstItemSelected() {
                nextView.setEnabled(true);
            }

            @Override
            public void onAllItemsCleared() {
                nextView.setEnabled(false);
            }

            @Override
            public void onMaleFirstSelected() {
                findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
            }

            @Override
            public void onMaleCleared() {
                findViewById(R.id.iv_man).setVisibility(View.GONE);
            }

            @Override
            public void onFemaleFirstSelected() {
                findViewById(R.id.iv_woman).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFemaleCleared() {
                findViewById(R.id.iv_woman).setVisibility(View.GONE);
            }
        });
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The design (first picture) as the order's image and thumbnail, the photo second. */
    private void submit() {
        // The intent must carry selGalleryItems with at least one item; item 0 is the design.
        final List<QuarorixGalleryItem> items = (List<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        StringBuilder ids = new StringBuilder();
        StringBuilder nums = new StringBuilder();
        for (SizeOption option : options) {
            if (option.getQuantity() > 0) {
                // Builds parallel comma lists in option order. For example, id 11 with quantity 2,
                // id 12 with 0 and id 13 with 1 give ids "11,13" and nums "2,1".
                ids.append(ids.length() > 0 ? "," : "").append(option.getId());
                nums.append(nums.length() > 0 ? "," : "").append(option.getQuantity());
            }
        }
        final Map<String, String> params = new HashMap<>();
        params.put("method", "submitImage");
        // A missing productId or productType extra is sent as "0".
        params.put("productId", getIntent().getLongExtra("productId", 0) + "");
        params.put("productType", getIntent().getIntExtra("productType", 0) + "");
        params.put("images", items.get(0).getNosUrl());
        params.put("thumbnail", items.get(0).getNosUrl());
        // The photo is the second item when there are two or more; with a single item, the design
        // is also sent as the origin image.
        params.put("originImages", items.get(items.size() > 1 ? 1 : 0).getNosUrl());
        params.put("imageNums", "1");
        // A null or empty md5 is sent as an empty string, so the map never holds null.
        params.put("md5s", TextUtils.isEmpty(items.get(0).getMd5()) ? "" : items.get(0).getMd5());
        params.put("attrGroupIds", ids.toString());
        params.put("attrGroupIdNums", nums.toString());
        // The post runs off the UI thread; the toast and startActivity are sent back through
        // runOnUiThread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String reply = ActivityUtils.postDataToServerRefreshToken(TshirtSizeSelectActivity.this, "update.api?", params);
                // -1 marks failure: a status other than 200, a reply that is not JSON or lacks a
                // field, or any exception while parsing all leave or set it to -1.
                int hasConsign = -1;
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.getJSONObject("meta").getInt("status") == 200) {
                        hasConsign = json.getJSONObject("response").getInt("hasConsign");
                    }
                } catch (Exception e) {
                    hasConsign = -1;
                }
                // Copied to a final local so the inner Runnable can read it.
                final int consigns = hasConsign;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (consigns < 0) {
                            ActivityUtils.showToastWithIcon(TshirtSizeSelectActivity.this, "网络错误，请稍候重试", false);
                            return;
                        }
                        // Any positive hasConsign opens OrderPayActivity; 0 opens
                        // AddressAddActivity with NEXT_TO_ORDER set to true.
                        Intent intent = new Intent(TshirtSizeSelectActivity.this,
                                consigns > 0 ? OrderPayActivity.class : AddressAddActivity.class);
                        if (consigns == 0) {
                            intent.putExtra("NEXT_TO_ORDER", true);
                        }
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
