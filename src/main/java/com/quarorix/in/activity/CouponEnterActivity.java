/*
 * A screen of four buttons that open the coupon list in browse mode, the coupon list in selection
 * mode for a result, address entry and address management.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quarorix.in.R;

public class CouponEnterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_coupon_enter_layout);
        findViewById(R.id.btn_nomal_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponSelectActivity.launchNormal(CouponEnterActivity.this);
            }
        });
        findViewById(R.id.btn_select_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product type 0 is sent as the "type" extra. The outcome comes back under request
                // code CouponSelectActivity.REQUEST_CODE_SELECT.
                CouponSelectActivity.launchForResult(CouponEnterActivity.this, 0);
            }
        });
        findViewById(R.id.btn_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressAddActivity.start(CouponEnterActivity.this);
            }
        });
        findViewById(R.id.btn_list_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManageActivity.start(CouponEnterActivity.this);
            }
        });
    }
}
