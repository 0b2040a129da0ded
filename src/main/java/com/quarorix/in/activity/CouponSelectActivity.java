/*
 * Lists the user's coupons fetched from the server. In selection mode it also lets the user
 * confirm one and returns RESULT_OK to the caller. The mode comes from the "Mode" intent extra set
 * by launchNormal or launchForResult. loadCoupons and confirmSelection each run a request on
 * TaskRunner and post UI work back through runOnUiThread. They share fields such as couponCodes,
 * selectedCouponCode, hasError and errorMessage between the worker thread and the UI thread. An
 * invalid coupon choice starts a fresh loadCoupons.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.CouponInfo;
import com.quarorix.in.entity.YinCouponCode;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.CouponAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSelectActivity extends QuarorixInBaseActivity {

    /**
     * Values of the "Mode" intent extra. onCreate treats anything other than MODE_SELECT,
     * including a missing extra, as normal mode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;

    public static final int REQUEST_CODE_SELECT = 101;

    public static final String TAG = CouponSelectActivity.class.getSimpleName();
    RecyclerView couponRecycler;
    LinearLayoutManager layoutManager;
    CouponAdapter adapter;

    View nextButton;
    View confirmView;

    View loadingView;

    List<YinCouponCode> couponCodes;

    YinCouponCode selectedCouponCode;

    private boolean isSelectMode;

    private ProgressDialog loadingDialog;

    /**
     * Code id sent by confirmSelection; -1 means no coupon is selected.
     */
    private long selectedCodeId;

    /**
     * Written on the worker thread in confirmSelection and read by the UI runnable in its finally
     * block to decide whether to show a toast.
     */
    private String errorMessage;
    boolean hasError = false;

    public static void launchNormal(Context context) {
        Intent intent = new Intent(context, CouponSelectActivity.class);
        intent.putExtra("Mode", MODE_NORMAL);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because the cast below is needed to call
     * startActivityForResult. The result arrives under REQUEST_CODE_SELECT.
     */
    public static void launchForResult(Context context, int productType) {
        Intent intent = new Intent(context, CouponSelectActivity.class);
        intent.putExtra("Mode", MODE_SELECT);
        intent.putExtra("type", productType);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.trackEvent("inpin_coupon_uv", null, getPageName(isSelectMode), false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_coupon_select_layout);
        // Read after setContentView and before initViews, which uses the flag to choose the title
        // and to hide the confirm bar.
        isSelectMode = getIntent().getIntExtra("Mode", MODE_NORMAL) == MODE_SELECT;
        initViews();
        loadingDialog = new ProgressDialog(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        couponRecycler.setLayoutManager(layoutManager);
        couponRecycler.setHasFixedSize(true);
        adapter = new CouponAdapter(this, isSelectMode);
        EmptyView emptyView = (EmptyView) LayoutInflater.from(this).inflate(R.layout.lofterin_empty, null);
        emptyView.setButtonVisible(false);
        emptyView.setContent("你没有可以使用的优惠券\n可使用优惠码兑换");
        emptyView.setImageView(R.drawable.lofterin_coupon_empty);
        // The empty view starts hidden. Only loadCoupons turns it on, once the request finishes
        // with no coupons.
        adapter.setEmptyView(emptyView);
        adapter.setEmptyViewVisible(false);
        couponRecycler.setAdapter(adapter);
        loadCoupons();
    }

    public static String getPageName(boolean isSelectMode) {
        return isSelectMode ? "OrderPage" : "HomePage";
    }

    /**
     * Selection mode asks for method "coupons" plus the server's current pick; normal mode asks
     * for "mycoupons". The fields are filled only when meta.status is 200. On any other status or
     * any exception they keep their previous values, which are null on the first load.
     */
    private void loadCoupons() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("method", isSelectMode ? "coupons" : "mycoupons");
                String response = ActivityUtils.postDataToServerRefreshToken(CouponSelectActivity.this, "show.api?", param);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject meta = object.getJSONObject("meta");
                    if (meta.getInt("status") == 200) {
                        JSONObject data = object.getJSONObject("response");
                        Gson gson = new Gson();
                        couponCodes = gson.fromJson(data.getJSONArray("couponCodes").toString(), new TypeToken<List<YinCouponCode>>() {
                        }.getType());

                        if (isSelectMode) {
                            selectedCouponCode = gson.fromJson(data.getJSONObject("selectedCouponCode").toString(), new TypeToken<YinCouponCode>() {
                            }.getType());
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error:" + e);
                } catch (Exception e) {
                    Log.e(TAG, "error:" + e);
                } finally {
                    // Runs whether the request succeeded or failed, so the loading view and dialog
                    // are always dismissed and a null or empty list shows the empty view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setCoupons(couponCodes);
                            adapter.selectCoupon(selectedCouponCode);
                            // The confirm bar appears only in selection mode with at least one
                            // coupon. This block never hides it, so a later empty reload leaves it
                            // as it was.
                            if (isSelectMode && couponCodes != null && couponCodes.size() != 0) {
                                confirmView.setVisibility(View.VISIBLE);
                            }

                            if (couponCodes == null || couponCodes.size() == 0) {
                                adapter.setEmptyViewVisible(true);
                            }
                            loadingView.setVisibility(View.GONE);
                            // Also cancels the dialog that confirmSelection showed before an
                            // invalid coupon triggered this reload.
                            loadingDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        couponRecycler = (RecyclerView) findViewById(R.id.recycler_coupon);
        TextView titleView = (TextView) findViewById(R.id.nav_bar_title);
        View backButton = findViewById(R.id.back_icon);
        confirmView = findViewById(R.id.rl_confirm);
        nextButton = findViewById(R.id.btn_next);
        loadingView = findViewById(R.id.coupon_loadingview);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection(adapter.getSelectedCoupon());
            }
        });

        if (isSelectMode) {
            titleView.setText("选择优惠券");
        } else {
            titleView.setText("我的优惠券");
            confirmView.setVisibility(View.GONE);
        }
    }

    /**
     * A null coupon sends codeId -1 to clear the selection. On status 200, either -1 or a response
     * with couponCodeValid 1 sets RESULT_OK and finishes. A missing couponCodeValid counts as 0,
     * which shows the invalid toast and reloads the list. For example, id 42 with couponCodeValid
     * 0 gives the toast and a new loadCoupons.
     */
    private void confirmSelection(CouponInfo couponInfo) {
        selectedCodeId = -1;
        if (couponInfo != null) {
            selectedCodeId = couponInfo.getId();
        }
        if (couponInfo == null) {
            ActivityUtils.trackEvent("inpin_coupon_confirmclick", null, "Unselected");
        } else {
            ActivityUtils.trackEvent("inpin_coupon_confirmclick", null, "Selected");
        }
        loadingDialog.show();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Reset on each run so that an error from an earlier attempt is not shown again.
                hasError = false;
                Map<String, String> param = new HashMap<String, String>();
                param.put("method", "selectCoupon");
                param.put("codeId", "" + selectedCodeId);
                String response = ActivityUtils.postDataToServerRefreshToken(CouponSelectActivity.this, "update.api?", param);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject meta = object.getJSONObject("meta");
                    if (meta.getInt("status") == 200) {
                        if (selectedCodeId == -1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            JSONObject resp = object.getJSONObject("response");
                            int valid = 0;
                            if (resp.has("couponCodeValid")) {
                                valid = resp.getInt("couponCodeValid");
                            }
                            if (valid == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CouponSelectActivity.this, "优惠券无效", Toast.LENGTH_SHORT).show();
                                        loadCoupons();
                                    }
                                });
                            }
                        }
                    } else {
                        hasError = true;
                        // getString turns the numeric status into text, so the toast shows the
                        // status code itself, for example "500".
                        errorMessage = meta.getString("status");
                    }
                } catch (JSONException e) {
                    hasError = true;
                    errorMessage = e.getMessage();
                } catch (Exception e) {
                    hasError = true;
                    errorMessage = e.getMessage();
                } finally {
                    // Always dismisses the dialog shown before the request. The error toast
                    // appears only when hasError was set above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            if (hasError) {
                                Toast.makeText(CouponSelectActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * In selection mode, RESULT_OK is returned on back only after showConfirmButton has run;
     * otherwise the caller gets the default result. Normal mode always returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (isSelectMode) {
            ActivityUtils.trackEvent("inpin_coupon_backclick", null, "OrderPage");
            if (confirmShown) {
                setResult(RESULT_OK);
            }
        } else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    // 是否显示确定按钮
    public void setConfirmVisible(boolean bShow) {
        if (bShow) {
            confirmView.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.GONE);
        }
    }

    // 确定按钮是否已显示过
    private boolean confirmShown = false;

    /**
     * Shows the confirm bar and records that it was shown, so a later back press in selection mode
     * reports RESULT_OK.
     */
    public void showConfirmButton(){
        setConfirmVisible(true);
        confirmShown = true;
    }
}
