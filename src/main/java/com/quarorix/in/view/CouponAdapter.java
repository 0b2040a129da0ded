/*
 * Shows coupons in a RecyclerView as a header row at position 0 followed by one card per coupon,
 * so adapter position p displays coupons.get(p - 1). In select mode, a nonempty list gets a blank
 * spacer row after the last card. Tapping an enabled card there toggles selectedPosition, which
 * getSelectedCoupon maps back to a coupon. With no coupons and an empty view set, position 1 shows
 * that view. The header's redeem button opens a CouponDialog and exchange sends the code through
 * TaskRunner. A successful result is inserted at the front on the UI thread, and the selection
 * shifts so it stays on the same coupon.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.activity.CouponSelectActivity;
import com.quarorix.in.widget.CouponDialog;
import com.quarorix.in.entity.CouponInfo;
import com.quarorix.in.entity.YinCoupon;
import com.quarorix.in.entity.YinCouponCode;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.TaskRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponAdapter extends RecyclerView.Adapter{
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COUPON = 1;
    private static final int VIEW_TYPE_SPACE = 2;
    private static final int VIEW_TYPE_DISABLED = 3;
    private static final int VIEW_TYPE_CUSTOM = 4;
    public static final String TAG = CouponAdapter.class.getSimpleName();
    List<CouponInfo> coupons = new ArrayList<CouponInfo>();// 需要在这里声明出来，不然会报空指针异常
    Context context;
    private boolean selectMode = false;
    /**
     * Adapter position of the selected card (coupon index + 1), or -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * Shown at position 1 when there are no coupons; buildViewHolder wraps this very view, so it
     * must be set before that row is created.
     */
    View emptyView;

    public CouponAdapter(Context context, boolean selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    /**
     * Replaces all entries with CouponInfo wrappers built from each code's coupon and id; a null
     * list leaves data and display unchanged.
     */
    public void setCoupons(List<YinCouponCode> coupons) {
        if (coupons != null) {
            this.coupons.clear();
            int sum = coupons.size();
            for (int i = 0; i < sum; i++) {
                CouponInfo couponInfo = new CouponInfo(coupons.get(i).getCoupon(),coupons.get(i).getId());
                this.coupons.add(couponInfo);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Stores i + 1 for the first coupon whose id matches, because position 0 is the header; with
     * no match nothing changes. A null argument only resets selectedPosition.
     */
    public void selectCoupon(YinCouponCode coupon) {
        if (coupon != null) {
            for (int i = 0, count = this.coupons.size(); i < count; i++) {
                if (coupon.getCoupon().getId() == this.coupons.get(i).getYinCoupon().getId()) {
                    selectedPosition = i + 1;
                    notifyDataSetChanged();
                    return;
                }
            }
        } else {
            selectedPosition = -1;
            return;
        }
    }

    public CouponViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        CouponViewHolder holder;
        View view;
        // The default label sits between cases, but Java matches case labels regardless of order.
        // Unknown types get the header layout, while SPACE and CUSTOM still reach their own cases.
        switch (viewType) {
            case VIEW_TYPE_COUPON:
            // Enabled and disabled coupons share one layout, chosen by mode.
            case VIEW_TYPE_DISABLED:
                int layoutId;
                if (selectMode) {
                    layoutId = R.layout.lofterin_coupon_item_select_mode;
                } else {
                    layoutId = R.layout.lofterin_coupon_item_nomal_mode;
                }
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);
                holder = new CouponViewHolder(view, viewType);
                break;
            case VIEW_TYPE_HEADER:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lofterin_coupon_item_headview, parent, false);
                holder = new CouponViewHolder(view, VIEW_TYPE_HEADER);

                break;
            case VIEW_TYPE_SPACE:
                // The spacer is a plain view as wide as the screen and 75 dp tall.
                view = new View(parent.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx
                        (75));
                view.setLayoutParams(lp);
                holder = new CouponViewHolder(view, VIEW_TYPE_SPACE);
                break;
            case VIEW_TYPE_CUSTOM:
                holder = new CouponViewHolder(emptyView, VIEW_TYPE_CUSTOM);
                break;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCoupon((CouponViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    private void bindCoupon(final CouponViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_COUPON:
            case VIEW_TYPE_DISABLED:
                // Minus one because position 0 is the header.
                YinCoupon coupon = coupons.get(position - 1).getYinCoupon();
                holder.titleView.setText(coupon.getCouponName());
                holder.infoView.setText(coupon.getCouponDetail());
                holder.expiryView.setText(formatValidity(coupon));
                HashMap map = (HashMap) coupon.getCouponContentObject();
                // The amount is read as a string under the derate key of the coupon's content map;
                // the splitting below dereferences it.
                String value = (String) map.get("derate");
                // In select mode every card shows its check mark, keeps its holder in the tag for
                // toggleSelection and looks selected only when its position equals
                // selectedPosition.
                if (selectMode) {
                    holder.unableView.setVisibility(View.INVISIBLE);
                    holder.checkView.setVisibility(View.VISIBLE);
                    if (selectedPosition != position) {
                        setCardSelected(holder, false);
                    } else {
                        setCardSelected(holder, true);
                    }
                    holder.itemView.setTag(holder);
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSelection((CouponViewHolder) v.getTag());

                        }
                    });
                }
                // Runs after the select-mode setup, so it overrides it. A disabled card shows its
                // unable marker and hides the check. setClickable(false) undoes the clickability
                // that setOnClickListener turned on.
                if (holder.getItemViewType() == VIEW_TYPE_DISABLED) {
                    holder.unableView.setVisibility(View.VISIBLE);
                    if (selectMode) {
                        holder.checkView.setVisibility(View.INVISIBLE);
                    }
                    holder.itemView.setClickable(false);
                }
                int length;
                // length counts integer digits: '12.5' gives index 2 and length 2, '300' gives
                // index -1 and length 3.
                int index = value.indexOf(".");
                if (index == -1) {
                    length = value.length();
                } else {
                    length = index;
                }
                int coupontextSize;
                int decimalpointTop;
                int couponsignTop;
                if (index == -1) {
                    holder.valueView.setText(value);
                    holder.decimalView.setText("");
                } else {
                    // The integer part goes to valueView and the rest, dot included, to
                    // decimalView, so '12.5' becomes '12' and '.5'.
                    holder.valueView.setText(value.subSequence(0, index));
                    holder.decimalView.setText(value.substring(index));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        holder.valueView
                                .getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)
                        holder.signView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams)
                        holder.decimalView.getLayoutParams();
                try {
                if (selectMode) {
                    // Sizes shrink as integer digits grow. Three or more digits, or a value
                    // starting with a dot (length 0), take the default row. For '12.5' in select
                    // mode: text 38 dp, valueView top margin 26 dp, and signView and decimalView
                    // top margin 46 dp.
                    switch (length) {
                        case 1:
                            coupontextSize = 50;
                            couponsignTop = 19;
                            decimalpointTop = 52;
                            break;
                        case 2:
                            coupontextSize = 38;
                            couponsignTop = 26;
                            decimalpointTop = 46;
                            break;
                        default:
                            coupontextSize = 27;
                            couponsignTop = 35;
                            decimalpointTop = 44;
                            break;
                    }
                } else {
                    // Normal mode uses larger sizes and margins for the same digit counts.
                    switch (length) {
                        case 1:
                            coupontextSize = 55;
                            couponsignTop = 22;
                            decimalpointTop = 57;
                            break;
                        case 2:
                            coupontextSize = 45;
                            couponsignTop = 30;
                            decimalpointTop = 54;
                            break;
                        default:
                            coupontextSize = 30;
                            couponsignTop = 42;
                            decimalpointTop = 50;
                            break;
                    }
                }
                    holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coupontextSize);
                    layoutParams.setMargins(0, DisplayUtils.dpToPx(couponsignTop), 0, 0);
                    holder.valueView.setLayoutParams(layoutParams);
                    layoutParams2.setMargins(0, DisplayUtils.dpToPx(decimalpointTop), 0, 0);
                    holder.signView.setLayoutParams(layoutParams2);
                    // decimalView also gets a raw 1 px left margin.
                    layoutParams3.setMargins(1, DisplayUtils.dpToPx(decimalpointTop), 0, 0);
                    holder.decimalView.setLayoutParams(layoutParams3);
                }catch (Exception e){
                    e.getMessage();
                }
                break;
            case VIEW_TYPE_HEADER:
                // The count row is hidden with no coupons, though its text is still set below.
                if (coupons == null || coupons.size() == 0) {
                    holder.countLayout.setVisibility(View.GONE);
                } else {
                    holder.countLayout.setVisibility(View.VISIBLE);
                }
                holder.countView.setText(coupons.size() + "张优惠券可用");
                holder.convertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.trackEvent("inpin_coupon_redeemclick", null, CouponSelectActivity.getPageName(selectMode));

                        // A new dialog is made per click; the code dismisses it only after a
                        // successful exchange.
                        final CouponDialog dialog = new CouponDialog(holder.itemView.getContext());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.setCallback(new CouponDialog.OnCouponSubmitListener() {
                            @Override
                            public void onSubmit(String couponNo) {
                                exchange(couponNo, new ExchangeCallback() {
                                    @Override
                                    public void onSuccess(final CouponInfo coupon) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityUtils.trackEvent("inpin_coupon_redeemsucceed", null,
                                                        CouponSelectActivity.getPageName(selectMode));
                                                // The new coupon goes to the front, so a set
                                                // selection moves down one to stay on the same
                                                // coupon.
                                                coupons.add(0, coupon);
                                                dialog.dismiss();
                                                if (selectedPosition != -1) {
                                                    selectedPosition++;
                                                }
                                                notifyDataSetChanged();
                                                if (selectMode && coupon.isEnable()) {
                                                    ((CouponSelectActivity) context).showConfirmButton();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String msg) {
										ActivityUtils.trackEvent("inpin_coupon_redeemfailed",null,CouponSelectActivity.getPageName(selectMode));
                                        ActivityUtils.showToast(context, msg);
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
                break;
        }
    }

    /**
     * Formats start and end epoch milliseconds as yyyy.MM.dd in the default time zone, joined by a
     * hyphen after the validity label.
     */
    private String formatValidity(YinCoupon coupon) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        calendar.setTimeInMillis(coupon.getStartTime());
        String start = sdf.format(calendar.getTime());
        calendar.setTimeInMillis(coupon.getEndTime());
        String end = sdf.format(calendar.getTime());
        return "有效期:" + start + "-" + end;
    }

    /**
     * Uses checkView and cardView, which bindViews fills only in select mode.
     */
    private void setCardSelected(CouponViewHolder holder, boolean selected) {
        if (selected) {
            holder.checkView.setImageResource(R.drawable.lofterin_coupon_btn_selected);
            holder.cardView.setBackgroundResource(R.drawable.lofterin_coupon_card_bg_selected);
        } else {
            holder.checkView.setImageResource(R.drawable.lofterin_coupon_btn_unselected);
            holder.cardView.setBackgroundResource(R.drawable.lofterin_coupon_card_bg_unselect);
        }
    }

    private void toggleSelection(CouponViewHolder holder) {
        // Tapping the selected card clears the selection and logs a deselect event; any other card
        // becomes selected. notifyDataSetChanged rebinds every card so the previous one loses its
        // highlight.
        int selected = holder.getAdapterPosition();
        if (selectedPosition == selected) {
            ActivityUtils.trackEvent("inpin_coupon_deselectclick");
            selectedPosition = -1;
        } else {
            selectedPosition = selected;
        }
        notifyDataSetChanged();
    }

    private void exchange(final String couponNo, final ExchangeCallback callback) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("method", "exchangeCoupon");
                params.put("code", couponNo);
                // checkProduct is 1 in select mode and 0 otherwise.
                params.put("checkProduct", selectMode ? "1" : "0");

                String result = ActivityUtils.postDataToServerRefreshToken(context, "update" +
                        ".api?", params);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject metaJson = resultJson.getJSONObject("meta");
                    // Only status 200 reaches a callback. Sign 1 gives an enabled coupon and sign
                    // 0 a disabled one. A negative sign passes the server's msg to onFailure.
                    // Other statuses and parse errors call neither callback; parse errors are
                    // logged.
                    if (metaJson.getInt("status") == 200) {
                        JSONObject myBoxJson = resultJson.getJSONObject("response");
                        Gson gson = new Gson();
                        int sign = myBoxJson.getInt("sign");
                        if (sign >= 0) {
                            YinCouponCode couponCodes = gson.fromJson(myBoxJson.getJSONObject
                                            ("couponCode")
                                            .toString(),
                                    new TypeToken<YinCouponCode>() {
                                    }.getType());
                            CouponInfo couponInfo = new CouponInfo
                                    (couponCodes.getCoupon(),couponCodes.getId(),sign == 1 ? true : false);
                            callback.onSuccess(couponInfo);
                        } else {
                            String msg = myBoxJson.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error:" + e);
                } catch (Exception e) {
                    Log.e(TAG, "error:" + e);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = VIEW_TYPE_HEADER;
        } else if (position == 1 && coupons.size() == 0) {
            viewType = VIEW_TYPE_CUSTOM;
        } else if (selectMode && position == (coupons.size() + 1)) {
            viewType = VIEW_TYPE_SPACE;
        } else if (!coupons.get(position - 1).isEnable()) {
            viewType = VIEW_TYPE_DISABLED;
        } else {
            viewType = VIEW_TYPE_COUPON;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        int count;
        if (selectMode && coupons.size() != 0) {
            count = coupons.size() + 2;
        } else {
            count = coupons.size() + 1;
        }
        if (coupons.size() == 0 && emptyView != null) {
            ++count;
        }
        return count;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView infoView;
        TextView expiryView;
        TextView valueView;
        TextView decimalView;
        View unableView;
        ImageView checkView;
        View cardView;
        TextView countView;
        Button convertButton;
        View signView;
        LinearLayout countLayout;

        public CouponViewHolder(View itemView, int viewtype) {
            super(itemView);
            bindViews(viewtype);
        }

        /**
         * Finds only the views its type uses; the rest stay null.
         */
        private void bindViews(int viewtype) {
            if (viewtype == VIEW_TYPE_HEADER) {
                countView = (TextView) itemView.findViewById(R.id.tv_count_of_coupon);
                convertButton = (Button) itemView.findViewById(R.id.btn_convert);
                countLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon_count);
            } else if (viewtype == VIEW_TYPE_COUPON || viewtype == VIEW_TYPE_DISABLED) {
                titleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
                infoView = (TextView) itemView.findViewById(R.id.tv_coupon_info);
                expiryView = (TextView) itemView.findViewById(R.id.tv_coupon_expiry_date);
                valueView = (TextView) itemView.findViewById(R.id.tv_coupon_value);
                unableView = itemView.findViewById(R.id.tv_unable);
                signView = itemView.findViewById(R.id.tv_sign_value);
                decimalView = (TextView)itemView.findViewById(R.id.tv_coupon_value_decimal);
                if (selectMode) {
                    checkView = (ImageView) itemView.findViewById(R.id.iv_select);
                    cardView = itemView.findViewById(R.id.ll_coupon_card);
                }
            }
        }
    }

    interface ExchangeCallback {
        void onSuccess(CouponInfo couponCode);

        void onFailure(String error);
    }

    /**
     * Turns the adapter position back into a coupon index; null when nothing is selected.
     */
    public CouponInfo getSelectedCoupon() {
        return selectedPosition == -1 ? null : coupons.get(selectedPosition - 1);
    }

    public void setEmptyViewVisible(boolean visible) {
        // setEmptyView must have been called first.
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
