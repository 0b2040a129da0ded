/*
 * Shows an order-confirmation and payment screen. A loader fetches the current order from the
 * server and hands it to handleOrderLoaded, which fills the views; the quantity buttons, the
 * coupon and address pickers and the pay button then trigger more server calls. Each of those
 * calls ends by restarting loader 0 so the screen re-syncs. The orderState field and the tags on
 * the quantity and pay views hold the latest loaded snapshot. A one-permit semaphore lets only one
 * quantity update or order submission run at a time.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.entity.YinOrderProduct;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.service.TwoStepPostTask;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.net.QuarorixInImageLoader;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback for loader id 0, which is the only loader it creates.
 */
public class OrderPayActivity extends QuarorixInBaseActivity implements LoaderManager.LoaderCallbacks<OrderPayActivity.OrderState> {
	
	public static final String TAG = "OrderPayActivity";
	
	private View backIcon;
	private EmptyView emptyView;
	private View loadingView;
	private View navBar;
	private TextView navBarTitle;
	private ScrollView scrollView;
	private View addressLayout;
	private ImageView thumbImage;
	private View orderInfoLayout;
	private TextView orderAttrsText;
	private TextView orderNameText;
	private View priceLayout;
	private TextView priceOriginText;
	private TextView priceExpressText;
	private View couponLine;
	private TextView couponCutoffText;
	private TextView productNumText;
	private TextView finalPriceText;
	private TextView payPriceText;
	private View productNumLayout;
	private ImageView productMinusButton;
	private ImageView productAddButton;
	private TextView addressNameText;
	private TextView addressPhoneText;
	private TextView addressDetailText;
	private View leftBottomSolidLine;
	private View rightBottomDashLine;
	
	private View zhifubaoLayout;
	private View weixinLayout;
	private View zhifubaoSelected;
	private View weixinSelected;
	
	private View restrictHintLayout;
	
	private OrderState orderState;
	
	private int productType;
	
	/**
	 * Holds the most recently started quantity-update task; each new click overwrites it.
	 */
	private AsyncTask submitTask;
	
	/**
	 * Has a single permit: each quantity or pay click returns early unless tryAcquire succeeds.
	 * The permit is released by the third TwoStepPostTask callback, by
	 * SubmitOrderTask.onPostExecute, or directly on pay paths that start no task.
	 */
	private Semaphore submitSemaphore;
	
	public OrderPayActivity() {
		submitSemaphore = new Semaphore(1);
	}
	
	/**
	 * Static so it keeps no implicit outer reference; the activity is passed in explicitly for
	 * posting requests.
	 */
	private static class OrderLoader extends AsyncTaskLoader<OrderState> {

		private OrderPayActivity activity;
		/**
		 * Sent as needUpdateConsign "1" or "0". It is true when onCreateLoader received a null
		 * bundle (first load, activity result, coupon reset) and false when a quantity callback
		 * passes new Bundle().
		 */
		private boolean refreshOnLoad;
		
		public OrderLoader(OrderPayActivity activity, boolean refresh) {
			super(activity);
			this.activity = activity;
			this.refreshOnLoad = refresh;
		}

		@Override
		public OrderState loadInBackground() {
			OrderState orderState = loadOrder();
			return orderState;
		}

		@Override
		public void onCanceled(OrderState data) {
			deliverCanceledResult(data);
		}

		/**
		 * Always returns a non-null OrderState. Fields keep their defaults (null order, zero
		 * counts) when the status is not 200 or parsing fails. Because the inner try runs in
		 * order, the order can be set while couponNum and couponValidCode stay 0 if a later field
		 * is missing.
		 */
		public OrderState loadOrder() {
			OrderState orderState = new OrderState();
			
			Map<String, String> requestParams = new HashMap();
			requestParams.put("method", "order");
			requestParams.put("needUpdateConsign", (refreshOnLoad ? "1" : "0"));
			// The response is parsed as JSON below; if it is not valid JSON, the outer catch logs
			// it and the empty state is returned.
			String response = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", requestParams);
			try {
            	JSONObject responseObject = new JSONObject(response);
    			int statusCode = responseObject.getJSONObject("meta").getInt("status");
    			if (statusCode == 200) {
    				JSONObject responseBody = responseObject.getJSONObject("response");
    				
    				Gson gson = new Gson();
    				try {
    					// parse order
        				String orderJson = responseBody.getJSONObject("order").toString();
        				orderState.order = gson.fromJson(orderJson, new TypeToken<YinOrder>() {}.getType());
        				// parse coupon number
        				orderState.couponNum = responseBody.getInt("couponCodeNum");
        				// parse coupon valid flag
        				orderState.couponValidCode = responseBody.getJSONObject("couponCodeValid").getInt("code");
    				} catch (Exception e) {
    					Log.e(TAG, "error: " + e);
    				}
    			}
			} catch (Exception e) {
				Log.e(TAG, "error: " + e);
			}
			
			return orderState;
		}
		
		@Override
		protected void onStartLoading() {
			// Forces a fresh request every time loading starts; no cached result is delivered
			// first.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}
		
		/**
		 * Lets onCanceled reach the base-class behaviour through a separate method.
		 */
		public void deliverCanceledResult(OrderState data) {
			super.onCanceled(data);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<OrderState> loader, OrderState data) {
		handleOrderLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<OrderState> loader) {
		
	}

	@Override
	public Loader<OrderState> onCreateLoader(int id, Bundle bundle) {
		// A null bundle means a full refresh. initLoader(0, null, this) loads with
		// needUpdateConsign "1", while initLoader(0, new Bundle(), this) loads with "0".
		return new OrderLoader(OrderPayActivity.this, bundle == null);
	}
	
	/**
	 * Keeps the order-review view event to one report per activity instance, even though the order
	 * reloads after every quantity change.
	 */
	boolean trackedUv = false;
	
	public void handleOrderLoaded(Loader<OrderState> loader, OrderState orderState) {
		// Destroying loader 0 here lets the next initLoader(0, ...) build a new loader through
		// onCreateLoader with its own bundle, instead of re-attaching to the finished one.
		getSupportLoaderManager().destroyLoader(0);
		
		loadingView.setVisibility(View.GONE);
		this.orderState = orderState;
		// Tagging the quantity and pay views with this state is how their click handlers read the
		// current order; before the first valid load the tags are null and the clicks do nothing.
		if (OrderState.isOrderValid(orderState)) {
			// Cached for bindOrderData's fixed-quantity check and for the tracking category.
			productType = orderState.getOrder().getFirstProduct().getProduct().getProductType();
			productAddButton.setTag(orderState);
			productMinusButton.setTag(orderState);
			payPriceText.setTag(orderState);
			bindOrderData(orderState, true);
			if (!trackedUv) {
				// track uv once
				ActivityUtils.trackEvent("inpin_orderreview_uv", null, ProductTypeUtils.getTrackCategory(productType));
				trackedUv = true;
			}
		} else {
			bindOrderData(null, false);
		}
	}

	public static class OrderState {
		private YinOrder order;
		private int couponNum;
		private int extraCount;
		private int couponValidCode;
		
		/**
		 * The argument itself must be non-null. It returns true only when the order, its first
		 * product and that product's info are all present.
		 */
		public static boolean isOrderValid(OrderState orderState) {
			return orderState.order != null && orderState.order.getFirstProduct() != null && orderState.order.getFirstProduct().getProduct() != null;
		}
		
		public YinOrder getOrder() {
			return order;
		}
		
		public int getCouponNum() {
			return couponNum;
		}
		
		public int getCouponValidCode() {
			return couponValidCode;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lofterin_order_pay_layout);
		initViews();
		
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Parses the coupon content as JSON and returns its "derate" value as text. It returns an
	 * empty string when that content is not valid JSON.
	 */
	private String getCouponDerate(OrderState orderState) {
		String derate = "";
		try {
			JSONObject jdata = new JSONObject(orderState.getOrder().getCouponCode().getCoupon().getCouponContent());
			derate = jdata.get("derate").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return derate;
	}
	
	/**
	 * When orderValid is false, only the empty view is shown and every other view keeps its
	 * previous content.
	 */
	private void bindOrderData(OrderState orderState, boolean orderValid) {
		if (!orderValid) {
			emptyView.setVisibility(View.VISIBLE);
			return ;
		}
		emptyView.setVisibility(View.GONE);
		
		YinOrder order = orderState.getOrder();
		
		// coupon num
		if (orderState.getCouponValidCode() < 1) {
			couponCutoffText.setText(orderState.getCouponNum() > 0 ? (orderState.getCouponNum() + "张可用") : "");
		} else {
			couponCutoffText.setText("减" + getCouponDerate(orderState) + "元");
		}
		
		YinOrderProduct yinOrderProduct = order.getFirstProduct();
		if (yinOrderProduct == null) {
			return ;
		}
		
		ProductInfo productInfo = yinOrderProduct.getProduct();
		if (productInfo == null) {
			return ;
		}
		
		orderNameText.setText(order.getOrderName());
		priceOriginText.setText(order.getOrderMiddlePrice() + "");
		finalPriceText.setText("¥" + order.getAmount());	// 最终支付价
		priceExpressText.setText(order.getIsPayDelivery() ?
				("(含" + order.getDeliveryPrice() + "元快递费)") : "(包邮)");
		
		// Fixed-quantity products hide the quantity stepper and use the solid bottom line. Other
		// products show the stepper with the current count and use the dashed line.
		if (ProductTypeUtils.isFixedQuantity(productType)) {
			orderAttrsText.setText(order.getOrderAttrsDesc());
			leftBottomSolidLine.setVisibility(View.VISIBLE);
			rightBottomDashLine.setVisibility(View.GONE);
			productNumLayout.setVisibility(View.GONE);
		} else {
			orderAttrsText.setText(order.getOrderAttrsDesc());
			leftBottomSolidLine.setVisibility(View.GONE);
			rightBottomDashLine.setVisibility(View.VISIBLE);
			productNumText.setText(yinOrderProduct.getNum() + "");
			// The minus icon is grey exactly when the count is 1, matching the minus handler,
			// which refuses to go below 1.
			productMinusButton.setImageResource(yinOrderProduct.getNum() > 1 ? R.drawable.lofterin_tshirt_btn_cut : R.drawable.lofterin_order_minus_gray);
		}
		
		addressNameText.setText(order.getReceiverName());
		addressPhoneText.setText(order.getReceiverPhone());
		String address = buildFullAddress(order);
		addressDetailText.setText(address);
		
        // Requests a square, non-animated thumbnail whose width is thumbSize converted from pixels
        // to dp.
        CalendarCellState.CalendarCellStateItem item = new CalendarCellState.CalendarCellStateItem();
        item.animate = false;
        item.scaleType = ImageView.ScaleType.FIT_CENTER;
        item.width = DisplayUtils.pxToDp(thumbSize);
        item.height = item.width;
        item.imageView = thumbImage;
        // Falls back to the first content image when the thumbnail is empty. Any exception on this
        // path is swallowed and leaves item.url unset.
        try{
        String thumb = order.getFirstProduct().getYinProductContent().getThumbnail();
        item.url = TextUtils.isEmpty(thumb) ? (String) order.getFirstProduct().getYinProductContent().getImages().get(0) : thumb;
        }catch (Exception e)
        {
        	
        }
    	QuarorixInImageLoader imageLoader = QuarorixInImageLoader.getInstance(this);
        imageLoader.load(item);
        
        // Runs once after layout, removing itself first so a later bind's listener does not stack.
        // If the info block is shorter than maxInfoHeight, the attrs text gets the leftover
        // height: maxInfoHeight minus the name height, the price-row height and 23dp, then minus
        // 1. At density 2 that is 221-40-60-46 = 75, so 74 px. Returning false skips this frame so
        // the new height is used when it is redrawn.
        orderInfoLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
               
               orderInfoLayout.getViewTreeObserver().removeOnPreDrawListener(this);
               int height = orderInfoLayout.getHeight();
               int h1 = orderNameText.getHeight();
               int h3 = priceLayout.getHeight();
               int a = DisplayUtils.dpToPx(23F);
               int h = maxInfoHeight - h1 - h3 - a;
               if(height < maxInfoHeight)
               {
                  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) orderAttrsText.getLayoutParams();
                  layoutParams.height = h - 1;
                  orderAttrsText.setLayoutParams(layoutParams);
               }
               return false;
            }
         });
         orderInfoLayout.invalidate();
		
		// Shows the purchase-restriction hint only for spike products.
		restrictHintLayout.setVisibility(productInfo.getIsSpike() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Joins the parts with no separators and needs all four parts to be non-null. The province is
	 * dropped when the city already starts with it, and the region is dropped when it equals "其他".
	 * For example, pro "上海", city "上海市", reg "浦东新区" and address "X路1号" give "上海市浦东新区X路1号".
	 */
	private String buildFullAddress(YinOrder order) {
		String address =  "";
		String pro = order.getReceiverPro();
		String city = order.getReceiverCity();
		String reg = order.getReceiverReg();
		
		// 过滤重复的省/直辖市名称
		address += (city.startsWith(pro)) ? "" : pro;
		address += city;
		address += (reg.equals("其他")) ? "" : reg;
		address += order.getReceiverAddress();
		return address;
	}
	
    /**
     * Both sizes are converted once, when the class is initialized, using the display density at
     * that moment.
     */
    private static final int maxInfoHeight = DisplayUtils.dpToPx(111F) -1;
    private static final int thumbSize = DisplayUtils.dpToPx(91F);
	
	/**
	 * Binds all views and installs every click handler. Handlers that need order data read it from
	 * view tags set later by handleOrderLoaded.
	 */
	private void initViews() {
		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		
		backIcon = findViewById(R.id.back_icon);

		emptyView = (EmptyView) findViewById(R.id.empty_layer);

		navBar = findViewById(R.id.order_nav_bar);
		navBar.setBackgroundColor(getResources().getColor(R.color.lofterin_white_opacity));
		navBarTitle = (TextView) findViewById(R.id.nav_bar_title);
		navBarTitle.setText("确认订单");
		
		scrollView = (ScrollView) findViewById(R.id.order_scrollview);
		addressLayout = findViewById(R.id.current_address_layout);
		thumbImage = (ImageView) findViewById(R.id.order_thumb);
		orderInfoLayout = findViewById(R.id.order_info_layout);
		orderNameText = (TextView) findViewById(R.id.order_name);
		orderAttrsText = (TextView) findViewById(R.id.order_attrs);
		priceLayout = findViewById(R.id.order_price_layout);
		priceOriginText = (TextView) findViewById(R.id.order_price_origin);
		priceExpressText = (TextView) findViewById(R.id.order_price_express);
		couponLine = findViewById(R.id.order_coupon_line);
		couponCutoffText = (TextView) findViewById(R.id.order_coupon_cutoff);
		finalPriceText = (TextView) findViewById(R.id.order_price_final);
		payPriceText = (TextView) findViewById(R.id.order_price_pay);
		productNumLayout = findViewById(R.id.product_num_layout);
		productMinusButton = (ImageView) findViewById(R.id.product_number_minus);
		productAddButton = (ImageView) findViewById(R.id.product_number_add);
		productNumText = (TextView) findViewById(R.id.product_number_result);
		addressNameText = (TextView) findViewById(R.id.tv_address_name);
		addressPhoneText = (TextView) findViewById(R.id.tv_address_phone);
		addressDetailText = (TextView) findViewById(R.id.tv_address_detail);
		leftBottomSolidLine = findViewById(R.id.left_bottom_solid_line);
		rightBottomDashLine = findViewById(R.id.right_bottom_dash_line);
		
		zhifubaoLayout = findViewById(R.id.zhifubao_layout);
		weixinLayout = findViewById(R.id.weixin_layout);
		zhifubaoSelected = findViewById(R.id.zhifubao_sel);
		weixinSelected =findViewById(R.id.wexin_sel);
		// The zhifubao option starts selected. SubmitOrderTask derives payType from which of the
		// two selection marks is visible.
		zhifubaoSelected.setVisibility(View.VISIBLE);
		weixinSelected.setVisibility(View.GONE);
		
		zhifubaoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifubaoSelected.setVisibility(View.VISIBLE);
				weixinSelected.setVisibility(View.GONE);
			}
			
		});
		
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifubaoSelected.setVisibility(View.GONE);
				weixinSelected.setVisibility(View.VISIBLE);
			}
			
		});
		
		// Hides the weixin option entirely when the application reports that payment is not
		// supported.
		weixinLayout.setVisibility(QuarorixInApplication.getInstance().isPaySupported() ? View.VISIBLE : View.GONE);
		
		restrictHintLayout = findViewById(R.id.restrict_hint_layout);
		
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_orderreview_addressclick");
				Intent addressIntent = new Intent(OrderPayActivity.this, AddressManageActivity.class);
				// Request code 0 is shared with the coupon picker; onActivityResult reloads the
				// order for any RESULT_OK, whatever the request code.
				OrderPayActivity.this.startActivityForResult(addressIntent, 0);
			}
			
		});
		
		productAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderState state = (OrderState) v.getTag();
				if (state == null) {
					return ;
				}
				
				final YinOrderProduct yinOrderProduct = state.getOrder().getFirstProduct();
				if (yinOrderProduct == null) {
					return ;
				}
				
				// If another update or submission holds the permit, the click is ignored rather
				// than queued.
				if (!submitSemaphore.tryAcquire()) {
					return ;
				}
				
				Map<String, String> requestParams = new HashMap();
				requestParams.put("method", "updateProductNum");
				requestParams.put("productId", (yinOrderProduct.getProductId() + ""));
				// Asks the server for count+1. The local count and the views change only in the
				// success callback, so a failed request leaves the screen unchanged.
				requestParams.put("productNum", String.valueOf(yinOrderProduct.getNum() + 1));
				submitTask = new TwoStepPostTask(OrderPayActivity.this, "update.api?", requestParams, null, null, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject responseJson) {
						yinOrderProduct.setNum(yinOrderProduct.getNum() + 1);
						productMinusButton.setImageResource(R.drawable.lofterin_tshirt_btn_cut);
						productNumText.setText(yinOrderProduct.getNum() + "");
						// sync order state
						getSupportLoaderManager().initLoader(0, new Bundle(), OrderPayActivity.this);
					}
				}, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject completeJson) {
						ActivityUtils.showToastWithIcon(OrderPayActivity.this, "增加商品套数出错", false);
					}
				}, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject responseJson) {
						// Registered as the third callback, which releases the permit taken before
						// the request.
						submitSemaphore.release();
					}
				});
				submitTask.execute();
			}
			
		});
		
		productMinusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderState state = (OrderState) v.getTag();
				if (state == null) {
					return ;
				}
				
				final YinOrderProduct yinOrderProduct = state.getOrder().getFirstProduct();
				if (yinOrderProduct == null) {
					return ;
				}
				
				// Never asks the server to go below a count of 1.
				if (yinOrderProduct.getNum() == 1) {
					return ;
				}
				
				if (!submitSemaphore.tryAcquire()) {
					return ;
				}
				
				Map<String, String> requestParams = new HashMap();
				requestParams.put("method", "updateProductNum");
				requestParams.put("productId", (yinOrderProduct.getProductId() + ""));
				requestParams.put("productNum", String.valueOf(yinOrderProduct.getNum() - 1));
				submitTask = new TwoStepPostTask(OrderPayActivity.this, "update.api?", requestParams, null, null, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject responseJson) {
						yinOrderProduct.setNum(yinOrderProduct.getNum() - 1);
						productNumText.setText(yinOrderProduct.getNum() + "");
						// Switches to the grey icon once the count reaches 1, the same rule
						// bindOrderData uses.
						if (yinOrderProduct.getNum() == 1){
							productMinusButton.setImageResource(R.drawable.lofterin_order_minus_gray);
						}
						getSupportLoaderManager().initLoader(0, new Bundle(), OrderPayActivity.this);
					}
				}, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject completeJson) {
						ActivityUtils.showToastWithIcon(OrderPayActivity.this, "减少商品套数出错", false);
					}
				}, new TwoStepPostTask.ResultCallback() {
					
					@Override
					public void onResult(JSONObject responseJson) {
						submitSemaphore.release();
					}
				});
				submitTask.execute();
			}
			
		});
		
		// click listener for submit order and pay button
		payPriceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_orderreview_payclick");
				
				// The tag is null until a valid order has loaded, and then nothing happens.
				OrderState orderState = (OrderState) v.getTag();
				if (orderState != null && orderState.getOrder().getFirstProduct() != null) {
					if (!submitSemaphore.tryAcquire()) {
						return ;
					}
					
					// A zero or negative amount with no pending pay task submits straight away,
					// skipping the weixin install check. The task's onPostExecute releases the
					// permit.
					if (isFreeOrder(orderState.getOrder()) && AppInstallUtils.getPendingPayTask() == null) {
						// 免费订单直接提交
						ActivityUtils.showToastWithIcon(OrderPayActivity.this, "订单处理中...", false);
						new SubmitOrderTask().execute();
						return ;
					}
					
					// When weixin is chosen but not installed, the permit is released here because
					// no task is started.
					if (weixinSelected.getVisibility() == View.VISIBLE && !AppInstallUtils.isWeixinInstalled()) {
						ActivityUtils.showToastWithIcon(OrderPayActivity.this, "请安装最新版微信", false);
						submitSemaphore.release();
					} else if (AppInstallUtils.getPendingPayTask() == null) {
						new SubmitOrderTask().execute();
					} else {
						// Another payment is still pending, so nothing is submitted and the permit
						// is released.
						submitSemaphore.release();
					}
					
				}
				
			}
			
		});
		
		couponLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_orderreview_couponclick");
				Intent intent = new Intent(OrderPayActivity.this, CouponSelectActivity.class);
				// Opens the coupon picker with Mode 1; a RESULT_OK return reloads the order with
				// its new coupon.
				intent.putExtra("Mode", 1);
				startActivityForResult(intent, 0);
			}
			
		});
	}
	
	/**
	 * Field initializers run when the task is constructed on the UI thread. They need orderState
	 * to hold a valid first product and snapshot the pay choice: 0 if the zhifubao mark is
	 * visible, else 1.
	 */
	private class SubmitOrderTask extends AsyncTask<Object, Object, Object> {
		
		private Map<String, String> requestParams = new HashMap();
		private String responseBody = null;
		private int statusCode = 0;
		private JSONObject responseJson = null;
		private YinOrder order = orderState.getOrder();
		private YinOrderProduct firstProduct = order.getFirstProduct();
		private ProductInfo product = firstProduct.getProduct();
		private int payType = zhifubaoSelected.getVisibility() == View.VISIBLE ? 0 : 1;
		
		/**
		 * Builds the popup on the UI thread, since it is called from doInBackground. The first
		 * listener is tied to button1's label and the second to button2's label. A button labelled
		 * with a leave label goes back and broadcasts "com.quarorix.in.pay".
		 */
		public void showConfirmDialog(String msg, String button1, String button2) {
			final String no = button1;
			final String yes = button2;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ConfirmPopupWindow popup = new ConfirmPopupWindow(OrderPayActivity.this, null, msg, button1, button2);
					View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popup.dismiss();
							
							if (isLeaveOrAbandon(no)) {
								OrderPayActivity.this.onBackPressed();
								Intent intent = new Intent("com.quarorix.in.pay");
								sendBroadcast(intent);
							}
						}
						
					};
					View.OnClickListener listener2 = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popup.dismiss();
							
							if (isLeaveOrAbandon(yes)) {
								OrderPayActivity.this.onBackPressed();
								Intent intent = new Intent("com.quarorix.in.pay");
								sendBroadcast(intent);
							}
						}
						
					};
					popup.showWithListeners(listener, listener2);
				}
			});
		}
		
		/**
		 * Matches the two button labels that mean leaving this screen.
		 */
		private boolean isLeaveOrAbandon(String text) {
			return "离开".equals(text) || "放弃定制".equals(text);
		}
		
		/**
		 * Handles the server codes -4 to -7 for spike products and returns true for them, so
		 * submitOrder skips its normal handling. For example, -5 shows a dialog whose only button
		 * is "离开", and pressing it leaves the screen. Any other code returns false.
		 */
		private boolean handleSubmitCode(int memberCode, String tipMsg) {
			boolean isCodeHandled = false;
			switch (memberCode) {
			case -4:
				showConfirmDialog(tipMsg, "等等再试", "放弃定制");
				isCodeHandled = true;
				break;
			case -5:
			case -6:
				showConfirmDialog(tipMsg, (memberCode == -5) ? "离开" : "知道了", null);
				isCodeHandled = true;
				break;
			case -7:
				ActivityUtils.showToastWithIcon(OrderPayActivity.this, "该商品未开始售卖", false);
				isCodeHandled = true;
				break;
			default:
				isCodeHandled = false;
				break;
			}
			
			return isCodeHandled;
		}
		
		private void submitOrder() {
			requestParams.put("method", "submitOrder");
			requestParams.put("payType", "" + payType);
			responseBody = ActivityUtils.postDataToServerRefreshToken(OrderPayActivity.this, "update.api?", requestParams);
			
			try {
            	final JSONObject responseObject = new JSONObject(responseBody);
            	statusCode = responseObject.getJSONObject("meta").getInt("status");
            	if (statusCode == 200) {
            		responseJson = responseObject.getJSONObject("response");
            		int membercode = responseJson.getInt("code");
            		String tipMsg =  responseJson.getString("msg");
            		// Only spike products get the special codes. For other products, and for spike
            		// codes outside -4 to -7, processing continues below.
            		boolean needProcess = !(product.getIsSpike() && handleSubmitCode(membercode, tipMsg));
            		if (needProcess) {
            			// Code -1 means the selected coupon does not apply. The coupon is cleared
            			// with codeId "-1", and if that call reports status 200, the order is
            			// reloaded on the UI thread with a null bundle (full refresh).
            			if (membercode == -1) {
                			ActivityUtils.showToastWithIcon(OrderPayActivity.this, "您选择的优惠券不适用于当前订单，请重新选择", false);
                			requestParams.clear();
                			requestParams.put("method", "selectCoupon");
                			requestParams.put("codeId", "-1");
                			responseBody = ActivityUtils.postDataToServerRefreshToken(OrderPayActivity.this, "update.api?", requestParams);
                			try {
            	            	statusCode = new JSONObject(responseBody).getJSONObject("meta").getInt("status");
                			} catch (Exception e) {
                				Log.e(TAG, "error clear coupon: " + e);
                			}
                			if (statusCode == 200) {
                				OrderPayActivity.this.runOnUiThread(new Runnable() {
                					
                					@Override
                					public void run() {
                						getSupportLoaderManager().initLoader(0, null, OrderPayActivity.this);
                					}
                				});
                			}
                		} else if (membercode == 2) {
                			ActivityUtils.showToastWithIcon(OrderPayActivity.this, "购买成功", false);
                			final Intent intent = new Intent(OrderPayActivity.this, OrderListActivity.class);
                			startActivity(intent);
                			Intent localIntent = new Intent("com.quarorix.in.pay");
                			sendBroadcast(localIntent);
                			finish();
                		} else {
                			// 发起支付
                			OrderPayActivity.this.runOnUiThread(new Runnable() {
                				
                				@Override
                				public void run() {
                					AppInstallUtils.startPay(OrderPayActivity.this, responseObject, payType);
                				}
                			});
                		}
            		}
            	} else {
            		// Reached when the submit call's meta status is not 200.
            		ActivityUtils.showToastWithIcon(OrderPayActivity.this, "支付失败", false);
            	}
			} catch (Exception e) {
				Log.e(TAG, "error submit order: " + e);
			}
		}
		
		
		@Override
		protected Object doInBackground(Object... params) {
			submitOrder();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Releases the permit after every run, successful or not.
			submitSemaphore.release();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * BigDecimal.compareTo ignores scale, so an amount of 0.00 compares equal to ZERO and counts
	 * as free, as does any negative amount.
	 */
	private boolean isFreeOrder(YinOrder order) {
		return order.getAmount().compareTo(BigDecimal.ZERO) <= 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any successful return from the address or coupon picker reloads the order with a full
		// refresh.
		if (resultCode == RESULT_OK) {
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
