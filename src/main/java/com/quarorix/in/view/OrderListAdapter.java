/*
 * Binds each order in a recycler list to a card showing its receiver details, price, thumbnail and
 * a set of action buttons that depend on the order's status, and runs the server calls behind
 * those buttons. convert fills the fixed fields, then bindStatusButtons picks the icon, countdown,
 * button labels and listeners from the order's status name. bindActionTag stores an OrderTag
 * (order plus adapter position) on each button, so the shared listeners know which order was
 * tapped. Confirm-receipt, rebuy and delete are guarded by requestLock, a one-permit semaphore.
 * Paying runs requestPay, then handlePayResponse, then OrderPayHelper, after which CheckStatusTask
 * queries the server once and updates the row.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInBrowserActivity;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.activity.OrderPayActivity;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.PayChoiceWindow;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.service.TwoStepPostTask;
import com.quarorix.in.service.TwoStepPostTask.ResultCallback;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.OrderPayHelper;
import com.quarorix.in.util2.ProductTypeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OrderListAdapter extends BaseRecyclerAdapter<YinOrder> {
	public static final String TAG = "OrderListAdapter";
	private OrderListActivity activity;
	/**
	 * Pixel size converted from 100dp once, when the class loads; convert turns it back into dp
	 * for the image request.
	 */
	private static final int THUMB_SIZE = DisplayUtils.dpToPx(100.0F);

	/**
	 * Single permit shared by the receive, rebuy and delete actions and by CheckStatusTask;
	 * listeners use tryAcquire, so a tap made while the permit is held does nothing.
	 */
	private final Semaphore requestLock = new Semaphore(1);
	/**
	 * Holds only the most recently started task; each action overwrites it.
	 */
	private TwoStepPostTask request;
	/**
	 * Relative endpoint for every action; the "method" parameter selects the server operation.
	 */
	private String apiUrl = "update.api?";

	/**
	 * Opens a payment choice window whose first option sends payType 0 and whose second sends
	 * payType 1; this path does not take requestLock.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_payclick");
			final PayChoiceWindow payWindow = new PayChoiceWindow(activity);
			final OrderTag tag = (OrderTag) arg0.getTag();
			// Zero or negative amounts count as free; for example 0.00 compareTo ZERO returns 0,
			// so isFree is true.
			final boolean isFree = tag.order.getAmount().compareTo(BigDecimal.ZERO) <= 0;
			payWindow.setPayListeners(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestPay(tag, 0);
					payWindow.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The second option needs WeChat unless the order is free; on the toast path
					// the window stays open so another option can be picked.
					if (!AppInstallUtils.isWeChatInstalled() && !isFree) {
						ActivityUtils.showToastWithIcon(activity,
								"请安装最新版微信", false);
					} else {
						requestPay(tag, 1);
						payWindow.dismiss();
					}
				}
			});
		}
	};

	/**
	 * Opens the in-app browser on a contact page built from the tapped order's id.
	 */
	private View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_contactclick");
			OrderTag tag = (OrderTag) arg0.getTag();
			Intent i = new Intent(activity, QuarorixInBrowserActivity.class);
			i.putExtra("url",
					"http://www.photo-shop.example/yin/photo/contact?orderId="
							+ tag.order.getId());
			activity.startActivity(i);

		}
	};

	private View.OnClickListener receiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_receiveconfirmclick");
			// The permit stays held while the confirm dialog is open; it comes back only through
			// the request's finally callback or the cancel button.
			if (requestLock.tryAcquire()) {
				final OrderTag tag = (OrderTag) arg0.getTag();
				final ConfirmPopupWindow confirm = new ConfirmPopupWindow(
						activity, null, "确认收货吗?", "确认", "取消");
				confirm.showWithListeners(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("method", "finishOrder");
						params.put("orderId", tag.order.getId() + "");
						// TwoStepPostTask takes success, fail and finally callbacks in that order,
						// after two null arguments.
						request = new TwoStepPostTask(activity, apiUrl, params,
								null, null, new ResultCallback() {

									// success callback
									@Override
									public void onResult(JSONObject response) {
										// Status 4 is what statusKey reports as "delivered";
										// notifyItemChanged rebinds only the row at the stored
										// position.
										tag.order
												.setStatus(4);
										notifyItemChanged(tag.position);
									}
								}, new ResultCallback() {

									// fail callback
									@Override
									public void onResult(JSONObject response) {
										ActivityUtils.showToastWithIcon(
												activity, "确认收货出错", false);
									}
								}, new ResultCallback() {

									// finally callback
									@Override
									public void onResult(JSONObject response) {
										requestLock.release();
									}
								});
						confirm.dismiss();
						request.execute();
					}

				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirm.dismiss();
						// Cancelling must release the permit here, or every later lock-guarded
						// action would stay blocked.
						requestLock.release();
					}
				});
			}
		}
	};

	/**
	 * Opens the in-app browser on an external parcel-tracking page, with the order's delivery
	 * number as the query.
	 */
	private View.OnClickListener trackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_trackingclick");
			OrderTag tag = (OrderTag) arg0.getTag();
			Intent i = new Intent(activity, QuarorixInBrowserActivity.class);
			i.putExtra("url", "http://m.kuaidi100.com/result.jsp?nu="
					+ tag.order.getDeliveryNum());
			activity.startActivity(i);
		}

	};

	/**
	 * Rebuy asks the server to copy the order, with no confirm step, and on success opens
	 * OrderPayActivity with no extras.
	 */
	private View.OnClickListener rebuyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_rebuyclick");
			if (requestLock.tryAcquire()) {
				final OrderTag tag = (OrderTag) arg0.getTag();
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "copyOrder");
				params.put("orderId", tag.order.getId() + "");
				request = new TwoStepPostTask(activity, apiUrl, params, null,
						null, new ResultCallback() {

							// success callback
							@Override
							public void onResult(JSONObject response) {
								Intent i = new Intent(activity,
										OrderPayActivity.class);
								activity.startActivity(i);
							}
						}, new ResultCallback() {

							// fail callback
							@Override
							public void onResult(JSONObject response) {
								// Shows the server's meta.msg; if the response or those fields are
								// absent, the exception is only logged and no toast appears.
								try {
									ActivityUtils.showToastWithIcon(activity,
											response.getJSONObject("meta")
													.getString("msg"), false);
								} catch (Exception e) {
									Log.e(TAG, "rebuy error: " + e);
								}
							}
						}, new ResultCallback() {

							// finally callback
							@Override
							public void onResult(JSONObject response) {
								requestLock.release();
							}
						});
				request.execute();
			}

		}

	};

	/**
	 * Delete follows the same lock and confirm pattern as confirm-receipt, but passes no fail
	 * callback.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityUtils.trackEvent("inpin_myorder_delclick");
			if (requestLock.tryAcquire()) {
				final OrderTag tag = (OrderTag) arg0.getTag();
				final ConfirmPopupWindow confirm = new ConfirmPopupWindow(
						activity, null, "确认删除订单吗?", "确认", "取消");
				confirm.showWithListeners(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("method", "deleteOrder");
						params.put("orderId", tag.order.getId() + "");
						request = new TwoStepPostTask(activity, apiUrl, params,
								null, null, new ResultCallback() {

									// success callback
									@Override
									public void onResult(JSONObject response) {
										// Removes the order from the inherited data list and
										// refreshes the whole list, because later rows shift
										// position and their stored OrderTag positions are
										// rewritten when they rebind.
										data.remove(tag.order);
										notifyDataSetChanged();
									}
								}, null, new ResultCallback() {

									// finally callback
									@Override
									public void onResult(JSONObject response) {
										requestLock.release();
									}
								});
						request.execute();
						confirm.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirm.dismiss();
						requestLock.release();
					}
				});
			}
		}
	};

	/**
	 * Items are passed to the base adapter as a raw List; the activity supplies the Context for
	 * dialogs, resources and navigation.
	 */
	public OrderListAdapter(OrderListActivity activity, int layoutId, List items) {
		super(layoutId, items);
		this.activity = activity;
	}

	/**
	 * payPosition is the index of the chosen window option; it is sent as payType and passed on to
	 * handlePayResponse. The finally callback is empty, so this request neither takes nor returns
	 * requestLock.
	 */
	private void requestPay(final OrderTag tag, final int payPosition) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "payOrder");
		params.put("orderId", tag.order.getId() + "");
		params.put("payType", payPosition + "");
		request = new TwoStepPostTask(activity, this.apiUrl, params, null,
				null, new ResultCallback() {

					// success callback
					@Override
					public void onResult(JSONObject response) {
						handlePayResponse(activity, response, tag, payPosition);
					}
				}, new ResultCallback() {

					@Override
					public void onResult(JSONObject response) {
						ActivityUtils.showToastWithIcon(activity, "获取支付参数出错",
								false);
					}
				}, new ResultCallback() {

					@Override
					public void onResult(JSONObject response) {

					}
				});
		request.execute();
	}

	/**
	 * Formats epoch milliseconds with the default locale and time zone; a new formatter is built
	 * on each call.
	 */
	private String formatTime(long time) {
		String p = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(p);
		return String.valueOf(format.format(time));
	}

	@Override
	protected void convert(final BaseViewHolder holder, YinOrder item) {
		// imageView and expandView are stored on the holder so bindImage and the expand toggle can
		// reach them later.
		holder.imageView = (ImageView) holder.getView(R.id.order_thumb_photo);
		holder.expandView = holder.getView(R.id.order_info_table);// order info table
		holder.setText(R.id.order_state_name, item.getStatusName());
		TextView t = (TextView) holder.getView(R.id.order_detail);// top "展开详情"
		// The expand state is kept in the detail label's current text, not in the order, so the
		// table's visibility follows whatever that label reads when the view is bound.
		String state = t.getText().toString();
		if (state.equals("展开详情")) {
			holder.expandView.setVisibility(View.GONE);
		} else if (state.equals("收起详情")) {
			holder.expandView.setVisibility(View.VISIBLE);
		}
		// Placeholder texts; they remain only where later steps do not overwrite them, such as the
		// name when there is no first product, or the buttons when the status name matches no
		// branch.
		holder.setText(R.id.order_name, "订单名称");
		holder.setText(R.id.order_sum_price, "订单总价");
		holder.setText(R.id.order_remain_time, "订单剩余时间");
		holder.setText(R.id.btn1, "按钮1");
		holder.setText(R.id.btn2, "按钮2");
		holder.setText(R.id.btn3, "按钮3");
		holder.setText(R.id.order_id, "" + item.getId());
		holder.setText(R.id.order_createtime, formatTime(item.getCreateTime()));
		holder.setText(R.id.order_customer, item.getReceiverName());
		holder.setText(R.id.order_phone, item.getReceiverPhone());
		// The province, city, region and street parts are joined with no separator.
		holder.setText(
				R.id.order_address,
				item.getReceiverPro() + item.getReceiverCity()
						+ item.getReceiverReg() + item.getReceiverAddress());

		holder.setText(R.id.order_size_num, item.getOrderAttrsDesc());

		bindStatusButtons(holder, item);
		// The price is written with BigDecimal's string form, replacing the placeholder set above.
		holder.setText(R.id.order_sum_price, item.getAmount() + "");
		// Without a first product, the attribute row, the expand listener and the thumbnail are
		// all left unbound.
		if (item.getFirstProduct() != null) {
			holder.setText(R.id.order_name, item.getOrderNameWidthNum());
			// show orderAttrsDesc
			if (ProductTypeUtils.hasOrderAttrs(item.getFirstProduct().getProduct()
					.getProductType())) {
				holder.getView(R.id.order_attrs).setVisibility(View.VISIBLE);
				holder.setText(R.id.order_attrs, item.getOrderAttrsDesc());
			} else {
				holder.getView(R.id.order_attrs).setVisibility(View.GONE);
			}

			// A fresh listener is bound on each bind and captures this holder and item; the
			// tracking event fires only on expand, tagged with statusKey of the numeric status.
			holder.setOnClickListener(R.id.order_detail, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView detail_tv = (TextView) holder.getView(R.id.order_detail);
					if (holder.expandView.getVisibility() == View.VISIBLE) {
						holder.expandView.setVisibility(View.GONE);
						detail_tv.setCompoundDrawablesWithIntrinsicBounds(null,
								null, activity
										.getResources()
										.getDrawable(
												R.drawable.lofterin_myorder_arrow_down),
								null);
						detail_tv.setText("展开详情");
					} else {
						holder.expandView.setVisibility(View.VISIBLE);
						TextView t = (TextView) holder
								.getView(R.id.order_detail);
						t.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								activity.getResources().getDrawable(
										R.drawable.lofterin_myorder_arrow_up),
								null);
						t.setText("收起详情");
						ActivityUtils.trackEvent(
								"inpin_myorder_expanddetailsclick", null,
								statusKey(item.getStatus()));
					}
				}
			});

			// Square image request: the width is converted back to dp from THUMB_SIZE, and the
			// height copies it.
			holder.scaleType = ImageView.ScaleType.FIT_CENTER;
			holder.reqWidth = DisplayUtils.pxToDp(THUMB_SIZE);
			holder.reqHeight = holder.reqWidth;
			// Tries the thumbnail first, then the first entry of the content object's images. If
			// either lookup throws, it parses the raw productContent JSON and takes images[0].
			// bindImage sits in finally, so it runs whichever source succeeded, and holder.url is
			// left unchanged if none did.
			try {
				String thumbUrl = item.getFirstProduct()
						.getYinProductContent().getThumbnail();
				if (TextUtils.isEmpty(thumbUrl)) {
					holder.url = item.getFirstProduct()
							.getYinProductContent().getImages().get(0);
				} else {
					holder.url = thumbUrl;
				}

			} catch (Exception e) {
				Log.e(TAG, "no productContentObj: " + e);
				try {
					holder.url = new JSONObject(item.getFirstProduct()
							.getProductContent()).getJSONArray("images")
							.getString(0);
				} catch (Exception ex) {
					Log.e(TAG, "error productContent: " + ex);
				}
			} finally {
				bindImage(holder);
			}

		}
	}

	/**
	 * Reads msg, code and body from the nested "response" object. Code 1 hands body to
	 * OrderPayHelper; any other code shows msg as a toast. The method returns the code, or -99 if
	 * parsing threw first; because msg is read before code, a missing msg gives -99 even when code
	 * is present.
	 */
	public int handlePayResponse(Activity activity, JSONObject response,
			OrderTag tag, int payPosition) {
		int ret = -99;
		Log.d(TAG, "callPayMyOrder");
		try {
			JSONObject responseJson = response.getJSONObject("response");
			String errMsg = responseJson.getString("msg");
			ret = responseJson.getInt("code");
			String body = responseJson.has("body") ? responseJson
					.getString("body") : null;
			if (ret == 1) {
				// The pay mode is set on the helper before pay is called, using the same option
				// index sent to the server.
				OrderPayHelper.setPayMode(payPosition);
				OrderPayHelper.pay(activity, body,
						new OrderPayHelper.PayCallback() {

							@Override
							public void onResult(OrderPayHelper.PayResult result) {
								// A not-installed result ends with a failure toast. Any other
								// result starts CheckStatusTask with the result's code as its
								// payType, using the adapter's activity as Context.
								if (result.isNotInstalled()) {
									ActivityUtils.showToastWithIcon(activity,
											"支付失败", false, 1);
								} else {
									ActivityUtils.showToastWithIcon(activity,
											"订单处理中...", false, 1);
									new CheckStatusTask(OrderListAdapter.this.activity, tag, result
											.getCode()).execute();
								}
							}
						});
			} else {
				ActivityUtils.showToastWithIcon(activity, errMsg, false);
			}
		} catch (Exception e) {
			Log.e(TAG, "callPayOrder error: " + e);
		}
		return ret;
	}

	/**
	 * Maps a numeric status to the label used by the expand tracking event; -100 and 5 both give
	 * "cancelled", and any unlisted status gives "".
	 */
	private String statusKey(int status) {
		String ret = "";
		switch (status) {
		case -100:
		case 5:
			ret = "cancelled";
			break;
		case 0:
			ret = "waitforpay";
			break;
		case 1:
			ret = "paid";
			break;
		case 2:
			ret = "producing";
			break;
		case 3:
			ret = "shipping";
			break;
		case 4:
			ret = "delivered";
			break;
		}
		return ret;
	}

	/**
	 * Reuses an existing tag on a recycled view and rewrites its order and position, so the shared
	 * listeners always act on the order currently bound there.
	 */
	private void bindActionTag(View view, YinOrder order, int position) {
		OrderTag tag = (OrderTag) view.getTag();
		if (tag == null) {
			tag = new OrderTag(position, order);
			view.setTag(tag);
		} else {
			tag.order = order;
			tag.position = position;
		}
	}

	/**
	 * The branch is chosen by comparing the display status name, not the numeric status; a name
	 * matching no branch leaves the icon and button visibility as the recycled view had them.
	 */
	private void bindStatusButtons(BaseViewHolder holder, YinOrder item) {
		String stateName = item.getStatusName();
		// Orders without a first product hide the size row.
		holder.getView(R.id.order_size_num_layout).setVisibility(
				item.getFirstProduct() != null && ProductTypeUtils.hasSizeNum(item.getFirstProduct()
						.getProduct().getProductType())? View.VISIBLE : View.GONE);
		if (stateName.equals("待支付")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_no_pay), null,
							null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.VISIBLE);
			// Unpaid orders get 24 hours (86400000 ms) from creation, or 10 minutes (600000 ms)
			// for spike products. For example, an order created 90 minutes ago leaves 81,000,000
			// ms, which gives hour 22 and minute 30.
			if (item.getFirstProduct() == null || !item.getFirstProduct().getProduct().getIsSpike()) {
				long current = System.currentTimeMillis();
				long remain = item.getCreateTime() + 86400000 - current;
				// Past the deadline it shows zeros rather than a negative time.
				if (remain < 0) {
					holder.setText(R.id.order_remain_time,
							"剩余付款时间0小时0分");
				} else {
					int hour = (int) remain / 1000 / 60 / 60;
					int minute = (int) remain / 1000 / 60 % 60;
					holder.setText(R.id.order_remain_time, "剩余付款时间"
							+ hour + "小时" + minute + "分钟");
				}
			} else {
				long current = System.currentTimeMillis();
				long remain = item.getCreateTime() + 600000 - current;
				if (remain < 0) {
					holder.setText(R.id.order_remain_time,
							"剩余付款时间0分0秒");
				} else {
					// Example: a spike order created 4 min 15 s ago leaves 345,000 ms, which is
					// 345 s, so minute 5 and second 45.
					int minute = (int) remain / 1000 / 60;
					int second = (int) remain / 1000 % 60;
					holder.setText(R.id.order_remain_time, "剩余付款时间"
							+ minute + "分钟" + second + "秒");
				}
			}
			// Pending orders hide the three-button row and use the separate pay button, which also
			// gets an OrderTag below.
			holder.getView(R.id.order_bottom_layout).setVisibility(View.GONE);
			holder.setText(R.id.order_pay_btn, "支付订单");
			holder.setOnClickListener(R.id.order_pay_btn, payClickListener);
			bindActionTag(holder.getView(R.id.order_pay_btn), item, holder.position);
		} else if (stateName.equals("已支付")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_paid), null,
							null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.GONE);
			holder.getView(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the space of btn1 and btn2, so btn3 keeps its place
			// in the row.
			holder.getView(R.id.btn1).setVisibility(View.INVISIBLE);
			holder.getView(R.id.btn2).setVisibility(View.INVISIBLE);
			holder.getView(R.id.btn3).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn3).setBackgroundResource(
					R.drawable.lofterin_myorder_trans_btn_bg);
			((TextView) holder.getView(R.id.btn3)).setTextColor(activity
					.getResources().getColor(R.color.lofterin_item_music_bg));
			holder.setText(R.id.btn3, "联系客服");
			holder.setOnClickListener(R.id.btn3, contactClickListener);
		} else if (stateName.equals("制作中")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_making), null,
							null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.GONE);
			holder.getView(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn1).setVisibility(View.INVISIBLE);
			holder.getView(R.id.btn2).setVisibility(View.INVISIBLE);
			holder.getView(R.id.btn3).setVisibility(View.VISIBLE);
			holder.setText(R.id.btn3, "联系客服");
			holder.getView(R.id.btn3).setBackgroundResource(
					R.drawable.lofterin_myorder_trans_btn_bg);
			((TextView) holder.getView(R.id.btn3)).setTextColor(activity
					.getResources().getColor(R.color.lofterin_item_music_bg));
			holder.setOnClickListener(R.id.btn3, contactClickListener);
		} else if (stateName.equals("已发货")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_delivered),
							null, null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.GONE);
			holder.getView(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
			// Shipped orders show contact, tracking and a highlighted confirm-receipt button.
			holder.getView(R.id.btn1).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn2).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn3).setVisibility(View.VISIBLE);
			holder.setText(R.id.btn1, "联系客服");
			holder.setText(R.id.btn2, "查看物流");
			holder.setText(R.id.btn3, "确认收货");
			holder.getView(R.id.btn3).setBackgroundResource(
					R.drawable.lofterin_myorder_green_btn_bg);
			((TextView) holder.getView(R.id.btn3)).setTextColor(activity
					.getResources().getColor(R.color.lofterin_white_opacity));
			holder.setOnClickListener(R.id.btn1, contactClickListener);
			holder.setOnClickListener(R.id.btn2, trackClickListener);
			holder.setOnClickListener(R.id.btn3, receiveClickListener);
		} else if (stateName.equals("交易成功")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_success),
							null, null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.GONE);
			holder.getView(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn1).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn2).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn3).setVisibility(View.VISIBLE);
			// Completed orders offer delete, contact and a highlighted rebuy; the cancelled branch
			// below binds the same three actions.
			holder.setText(R.id.btn1, "删除订单");
			holder.setText(R.id.btn2, "联系客服");
			holder.setText(R.id.btn3, "再次购买");
			holder.getView(R.id.btn3).setBackgroundResource(
					R.drawable.lofterin_myorder_green_btn_bg);
			((TextView) holder.getView(R.id.btn3)).setTextColor(activity
					.getResources().getColor(R.color.lofterin_white_opacity));
			holder.setOnClickListener(R.id.btn1, deleteClickListener);
			holder.setOnClickListener(R.id.btn2, contactClickListener);
			holder.setOnClickListener(R.id.btn3, rebuyClickListener);
		} else if (stateName.equals("交易取消")) {
			((TextView) holder.getView(R.id.order_state_name))
					.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.lofterin_myorder_cancel), null,
							null, null);
			holder.getView(R.id.order_remain_time_layout).setVisibility(View.GONE);
			holder.getView(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
			holder.setText(R.id.btn1, "删除订单");
			holder.setText(R.id.btn2, "联系客服");
			holder.setText(R.id.btn3, "再次购买");
			holder.getView(R.id.btn1).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn2).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn3).setVisibility(View.VISIBLE);
			holder.getView(R.id.btn3).setBackgroundResource(
					R.drawable.lofterin_myorder_green_btn_bg);
			((TextView) holder.getView(R.id.btn3)).setTextColor(activity
					.getResources().getColor(R.color.lofterin_white_opacity));
			holder.setOnClickListener(R.id.btn1, deleteClickListener);
			holder.setOnClickListener(R.id.btn2, contactClickListener);
			holder.setOnClickListener(R.id.btn3, rebuyClickListener);
		}
		// Tags are bound on all three buttons for every status, even hidden ones, so any listener
		// left on a recycled button still reads the current order.
		bindActionTag(holder.getView(R.id.btn1), item, holder.position);
		bindActionTag(holder.getView(R.id.btn2), item, holder.position);
		bindActionTag(holder.getView(R.id.btn3), item, holder.position);
	}

	/**
	 * Fields are mutable so bindActionTag can update a tag in place instead of replacing it.
	 */
	private static class OrderTag {

		public int position;
		public YinOrder order;

		public OrderTag(int position, YinOrder order) {
			this.position = position;
			this.order = order;
		}
	}

	/**
	 * Queries an order's status once after a client-side payment attempt. doInBackground waits,
	 * posts getOrderStatus and maps the pair (payType, server status) to a result code;
	 * onPostExecute applies that result on the UI thread.
	 */
	private class CheckStatusTask extends AsyncTask {

		private static final int RESULT_ERROR = -1;
		private static final int RESULT_NOT_PAID = 0;
		private static final int RESULT_PAID = 1;
		private static final int RESULT_MAKING = 2;
		private static final int RESULT_DELIVERED = 3;
		private static final int RESULT_CANCELLED = 4;
		private static final int RESULT_SUCCESS = 5;
		private static final int RESULT_SERVER_BUSY = 6;

		private OrderTag orderTag;
		/**
		 * serverStatus is set only when the response reports meta status 200.
		 */
		private int payType, serverStatus;
		private Context context;

		public CheckStatusTask(Context context, OrderTag orderTag, int payType) {
			this.context = context;
			this.orderTag = orderTag;
			this.payType = payType;
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return checkStatus(arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected Integer checkStatus(Object... arg0) {
			Log.d(TAG, "call CheckStatusTask");
			try {
				// Waits up to 800 ms for the shared permit; only an interrupt aborts, returning
				// RESULT_ERROR, and handleResult releases the permit afterwards.
				requestLock.tryAcquire(800, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Log.e(TAG, "semaphore acquire error: " + e);
				return RESULT_ERROR;
			}
			try {
				// Sleeps two seconds before querying; an interrupt here is logged and the query
				// still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "thread sleep error: " + e);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "getOrderStatus");
			params.put("orderId", orderTag.order.getId() + "");
			// Synchronous post made on the background thread, to the same endpoint as apiUrl.
			String json = ActivityUtils.postDataToServerRefreshToken(context,
					"update.api?", params);
			boolean isRequestSuccess = false;
			try {
				JSONObject responseObj = new JSONObject(json);
				JSONObject metaObj = responseObj.getJSONObject("meta");
				if (metaObj.getInt("status") == 200) {
					isRequestSuccess = true;
					JSONObject bodyObj = responseObj.getJSONObject("response");
					serverStatus = bodyObj.getInt("status");
				}
			} catch (Exception e) {
				Log.e(TAG, "check status error: " + e);
			}
			// set return value according to pay type and server order status
			Integer result = RESULT_ERROR;
			// A failed or unparsable request maps to RESULT_NOT_PAID, which shows the timeout
			// dialog.
			if (!isRequestSuccess) {
				result = RESULT_NOT_PAID;
			} else {
				// Only six (payType, status) pairs are recognised; for example payType 0 with
				// server status 1 gives RESULT_MAKING, which sets the order to status 1 and
				// refreshes its row. Any other pair gives RESULT_NOT_PAID.
				if (payType == 0
						&& serverStatus == 0) {
					result = RESULT_PAID;
				} else if (payType == 0
						&& serverStatus == 1) {
					result = RESULT_MAKING;
				} else if (payType == -1
						&& serverStatus == 0) {
					result = RESULT_DELIVERED;
				} else if (payType == -1
						&& serverStatus == 1) {
					result = RESULT_CANCELLED;
				} else if (payType == -3
						&& serverStatus == 0) {
					result = RESULT_SUCCESS;
				} else if (payType == -3
						&& serverStatus == 1) {
					result = RESULT_SERVER_BUSY;
				} else {
					result = RESULT_NOT_PAID;
				}
			}
			return result;
		}

		/**
		 * Releases the permit before anything else, for every result including RESULT_ERROR.
		 */
		protected void handleResult(Integer result) {
			requestLock.release();
			if (result == RESULT_ERROR) {
				return;
			}
			switch (result) {
			case RESULT_NOT_PAID:
				showTimeoutDialog();
				break;
			case RESULT_PAID:
				showTimeoutDialog();
				break;
			case RESULT_MAKING:
				// Status 1 is what statusKey reports as "paid"; the row at the stored position is
				// rebound.
				orderTag.order.setStatus(1);
				notifyItemChanged(orderTag.position);
				ActivityUtils.showToastWithIcon(context, "购买成功", false, 1);
				break;
			case RESULT_DELIVERED:
				ActivityUtils.showToastWithIcon(context, "支付失败", false, 1);
				break;
			case RESULT_CANCELLED:
				ActivityUtils.showToastWithIcon(context, "服务器开小差了", false, 1);
				break;
			case RESULT_SUCCESS:
				showTimeoutDialog();
				break;
			case RESULT_SERVER_BUSY:
				ActivityUtils.showToastWithIcon(context, "购买成功", false, 1);
				break;
			}
			super.onPostExecute(result);
		}

		/**
		 * Single-button dialog with no cancel label; its OK only dismisses it.
		 */
		private void showTimeoutDialog() {
			final ConfirmPopupWindow dialog = new ConfirmPopupWindow(context,
					null, "支付结果获取超时，如已完成支付，可稍后刷新我的订单页，更新支付状态", "知道了", null);
			dialog.showWithOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	}

}
