/*
 * Shows one product: a title, a looping image banner with page dots, and a start button whose
 * behaviour depends on whether the product is a spike item. When the incoming product has no home
 * image URL, or is a spike item, a ProductLoader with id 0 fetches the product in the background
 * and overwrites the activity's product, restriction code and restriction message. showProduct
 * then restyles the button and, in detail mode, builds the banner. A button click either checks
 * the client version and goes to photo selection, or, for spike items, reloads in select mode so
 * the restriction code picks between selection and a message dialog.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.service.DownloadService;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.view.ProductDetailAdapter;
import com.quarorix.in.viewpager.AutoScrollLoopViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeProductActivity extends QuarorixInBaseActivity implements
		LoaderManager.LoaderCallbacks {
	public static final String TAG = "HomeProductActivity";
	private TextView diyButton;
	private boolean homeUrlMissing;
	private ProgressBar progressBar;
	private YinHomeProduct product;
	private View loadingView;
	private int screenWidth = DisplayUtils.getScreenWidth();
	/**
	 * Keeps the banner at a 375:454.5 aspect ratio; a 750 px wide screen gives 750 * 454.5 / 375 =
	 * 909 px of height.
	 */
	private int screenHeight = (int) ((double) screenWidth * 454.5f / 375.0f);
	private TextView restrictTextView;
	private String restrictMsg;
	private int restrictCode;

	/**
	 * Background loader whose mode comes from the "mode" entry of its Bundle. The mode decides how
	 * showProduct reacts: detail mode also fills the image URLs, and select mode may lead to photo
	 * selection.
	 */
	private static class ProductLoader extends
			AsyncTaskLoader {

		private static final int MODE_NORMAL = 0;
		private static final int MODE_SELECT = 1;
		private static final int MODE_DETAIL = 2;

		private int mode;
		private HomeProductActivity activity;

		public ProductLoader(HomeProductActivity activity, Bundle bundle) {
			super(activity);
			this.activity = activity;
			this.mode = bundle.getInt("mode");
		}

		public int getMode() {
			return mode;
		}

		@Override
		protected void onStartLoading() {
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		public Object loadInBackground() {
			return loadProduct();
		}

		/**
		 * Returns the parsed product, or null when the status is not 200 or any parse step throws;
		 * either failure also shows a toast. It writes straight into the activity's fields, so the
		 * activity's product is already the fresh object when showProduct runs.
		 */
		public YinHomeProduct loadProduct() {
			YinHomeProduct product = null;
			boolean success = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "product");
			params.put("checkRemote", String.valueOf(1));
			params.put("homeProductId", "" + activity.product.getId());

			// The request carries the current product's id, so activity.product must be non-null
			// before the load starts.
			String result = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", params);

			try {
				JSONObject json = new JSONObject(result);
				if (json.getJSONObject("meta").getInt("status") == 200) {
					JSONObject body = json.getJSONObject("response");
					product = new Gson().fromJson(
							body.getJSONObject("homeProduct").toString(),
							new TypeToken<YinHomeProduct>() {
							}.getType());
					activity.product = product;

					
					// These fields are only assigned when the keys are present, so a response
					// without them leaves the previous values, or the defaults 0 and null.
					if (body.has("restrictedProductCode")) {
						activity.restrictCode = body.getInt("restrictedProductCode");
					}
					if (body.has("restrictedProductMsg")) {
						activity.restrictMsg = body.getString("restrictedProductMsg");
					}

					// Image order matters: with three images, the first becomes the home URL and
					// the other two are appended to the detail URL list.
					if (mode == MODE_DETAIL) {
						JSONArray images = new JSONArray(
								activity.product.getImageUrls());
						for (int i = 0; i < images.length(); i++) {
							JSONObject image = images.getJSONObject(i);
							if (i == 0) {
								activity.product.setHomeUrl(image
										.getString("url"));
							} else {
								activity.product.getDetailUrls().add(
										image.getString("url"));
							}
						}
					}
				} else {
					product = null;
					success = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "error: " + e);
				success = false;
			}

			if (!success) {
				ActivityUtils.showToastWithIcon(getContext(), "网络出错",false);
			}

			return product;
		}

		@Override
		protected boolean onCancelLoad() {
			return super.onCancelLoad();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lofterin_product_detail);

		product = (YinHomeProduct) getIntent().getSerializableExtra(
				"YinHomeProduct");
		// An empty home URL means the intent carried too little data to render, so the detail-mode
		// load below fills it in before the banner is built.
		homeUrlMissing = TextUtils.isEmpty(product.getHomeUrl());

		loadingView = findViewById(R.id.loading_view);
		diyButton = (TextView) findViewById(R.id.start_diy_btn);
		viewPager = (AutoScrollLoopViewPager) findViewById(R.id.view_pager);
		backIcon = findViewById(R.id.back_icon);
		progressBar = (ProgressBar) findViewById(R.id.bar_progressbar);
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		restrictTextView = (TextView) findViewById(R.id.restrict_product_txt);

		titleView.setText(product.getProductName());

		dotLayout = (LinearLayout) findViewById(R.id.nav_layout);
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A loader retained across a configuration change still points at the old activity.
		Loader<Object> existingLoader = getSupportLoaderManager().getLoader(0);
		if (existingLoader instanceof ProductLoader) {
			((ProductLoader) existingLoader).activity = this;
		}

		Bundle bundle = new Bundle();

		// Both branches end up calling setupBanner and setupDots exactly once: directly here, or
		// from showProduct after the detail load.
		if (homeUrlMissing) {
			loadingView.setVisibility(View.VISIBLE);
			bundle.putInt("mode", ProductLoader.MODE_DETAIL);
			getSupportLoaderManager().initLoader(0, bundle, this);
		} else {
			setupBanner();
			setupDots();

			// The progress bar is shown before the mode-0 restriction load is started.
			if (product.getProductInfo().getIsSpike()) {
				progressBar.setVisibility(View.VISIBLE);
				diyButton.setOnClickListener(spikeClickListener);
				bundle.putInt("mode", 0);
				getSupportLoaderManager().initLoader(0, bundle, this);
			} else {
				diyButton.setOnClickListener(normalClickListener);
			}
			
			QuarorixInApplication.getInstance().switchProduct(
					product.getProductInfo().getProductType());

			ActivityUtils.trackEvent("inpin_productdetail_uv",
					null,
					ProductTypeUtils.getEventParam(product.getProductInfo()
							.getProductType()),false);
		}
		
		// Any "com.quarorix.in.pay" broadcast closes this screen without an animation; onDestroy
		// removes the receiver.
		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		registerReceiver(finishReceiver, filter);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; finishing with
	 * overridePendingTransition(0, 0) suppresses the exit animation.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			overridePendingTransition(0, 0);
		}
	};

	@Override
	public Loader<YinHomeProduct> onCreateLoader(int id, Bundle args) {
		return new ProductLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showProduct((Loader<YinHomeProduct>) loader, (YinHomeProduct) data);
	}

	/**
	 * Colours and bolds the price, then appends a differently coloured " — ". EXCLUSIVE_EXCLUSIVE
	 * spans keep text that callers append afterwards, such as the button label, from inheriting
	 * either style.
	 */
	private SpannableStringBuilder buildPriceSpan(String price) {

		String oldPriceTxt = price;

		SpannableStringBuilder ssb = new SpannableStringBuilder(oldPriceTxt);
		ForegroundColorSpan foreSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.lofterin_product_detail_buy_txt));

		StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

		ssb.setSpan(foreSpan, 0, oldPriceTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(boldSpan, 0, oldPriceTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		foreSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.lofterin_product_detail_buy_line));

		String link = " — ";
		SpannableStringBuilder ssb2 = new SpannableStringBuilder(link);
		ssb2.setSpan(foreSpan, 0, link.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ssb.append(ssb2);

		return ssb;
	}

	/**
	 * Pads the button by 25dp on each side, sets a 16dp text size in pixels, and lets its width
	 * wrap the longer price or message text.
	 */
	private void styleButton(TextView diyButton) {
		diyButton.setPadding(DisplayUtils.dpToPx(25.0f), 0, DisplayUtils.dpToPx(25.0f), 0);
		diyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPx(16.0f));

		ViewGroup.LayoutParams lp = diyButton.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		diyButton.setLayoutParams(lp);
	}

	public void showProduct(Loader<YinHomeProduct> loader,
			YinHomeProduct product) {
		// Destroying loader 0 is required because initLoader reuses an existing loader with the
		// same id; without this, the spike click's initLoader would not start a new select-mode
		// load.
		getSupportLoaderManager().destroyLoader(0);
		ProductLoader productLoader = (ProductLoader) loader;
		// The progress bar is only shown for the initial spike load; select-mode loads leave it
		// alone.
		if (productLoader.getMode() != ProductLoader.MODE_SELECT) {
			progressBar.setVisibility(View.GONE);
		}

		// A failed load has already shown a toast in the loader, so nothing else is updated.
		if (product == null) {
			return;
		}

		// The restriction code picks the button label and background. Only in select mode, which
		// comes from a button click, does code -1 or 0 also open a dialog and code 1 go on to
		// photo selection.
		if (this.product.getProductInfo().getIsSpike()) {
			updateRestrictText(product);

			switch (restrictCode) {
			case -2:
				// 抢光啦
				diyButton.setText("抢 光 啦");
				diyButton.setTextColor(getResources().getColor(
						R.color.lofterin_restrict_product_txt));
				diyButton
						.setBackgroundResource(R.drawable.lofterin_product_detail_txt_bg2);
				break;
			case -1:
				diyButton.setText(restrictMsg);
				styleButton(diyButton);
				diyButton
						.setBackgroundResource(R.drawable.lofterin_product_detail_txt_bg2);

				// The spike start time is formatted only for the dialog shown in select mode.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy年MM月dd日HH时mm分");
				String time = format.format(product.getProductInfo()
						.getSpikeTime());

				if (productLoader.getMode() == ProductLoader.MODE_SELECT) {
					showMessageDialog("活动将于" + time + "开始,\n敬请期待",
							"确认");
				}
				break;
			case 0:

				// 还有机会
				diyButton.setText("还 有 机 会 !");
				diyButton
						.setBackgroundResource(R.drawable.lofterin_product_detail_txt_bg1);

				if (productLoader.getMode() == ProductLoader.MODE_SELECT) {
					showMessageDialog("商品抢购人数过多，还有人未完成支付，可能还有机会!",
							"稍候再试");
				}
				break;
			case 1:
				if (productLoader.getMode() == ProductLoader.MODE_SELECT) {
					gotoSelectPhoto();
				}

				diyButton.setText(buildPriceSpan(restrictMsg).append("立刻抢!"));
				diyButton
						.setBackgroundResource(R.drawable.lofterin_product_detail_txt_bg1);
				styleButton(diyButton);
				break;
			}
		}

		// Detail mode finishes the setup that onCreate skipped because the home URL was missing.
		if (productLoader.getMode() == ProductLoader.MODE_DETAIL) {
			loadingView.setVisibility(View.GONE);
			titleView.setText(this.product.getProductName());
			setupBanner();
			setupDots();

			if (product.getProductInfo().getIsSpike()) {
				diyButton.setOnClickListener(spikeClickListener);
			} else {
				diyButton.setOnClickListener(normalClickListener);
			}
			
			QuarorixInApplication.getInstance().switchProduct(
					product.getProductInfo().getProductType());
			ActivityUtils.trackEvent("inpin_productdetail_uv",
					null,
					ProductTypeUtils.getEventParam(product.getProductInfo()
							.getProductType()),false);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Mirrors showProduct, so a reset loader never leaves the initial progress bar spinning.
		ProductLoader productLoader = (ProductLoader) loader;
		if (productLoader.getMode() != ProductLoader.MODE_SELECT) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares the product configuration for this product type, saves it, resets the album pick
	 * index to 0 and reloads album data before opening the picker. An unsupported type, where
	 * switchProduct returns null, only shows a toast.
	 */
	protected void gotoSelectPhoto() {
		int productType = product.getProductInfo().getProductType();
		Log.d(TAG,
				"gotoSelectPhoto productType: " + productType);
		ProductConfig productConfig = QuarorixInApplication.getInstance()
				.switchProduct(productType);
		if (productConfig == null) {
			ActivityUtils.showToastWithIcon(this, "暂不支持该产品",false);
			return;
		}

		productConfig.setBizId(product.getProductId());
		productConfig.setProductInfo(product.getProductInfo());
		productConfig.setKey(product.getProductInfo().getName());
		productConfig.initialize(this);

		// 保存当前的产品信息
		QuarorixInApplication.getInstance().saveCurrentProductInfo();

		AlbumController albumController = QuarorixInApplication.getInstance()
				.getController().getAlbumController();
		productConfig.setPickIndex(0);
		albumController.reloadData();

		launchSelectActivity();
	}

	/**
	 * Within this class it is only reached from gotoSelectPhoto, after a non-null config for the
	 * same product type was seen. The productName extra reads the config's key.
	 */
	protected void launchSelectActivity() {
		// Launch activity base on product type
		int productType = product.getProductInfo().getProductType();
		ProductConfig productConfig = QuarorixInApplication.getInstance()
				.switchProduct(productType);

		Intent intent = new Intent(this, productConfig.getPickActivity());
		intent.putExtra("mode", 0);
		intent.putExtra("productType", productType);
		intent.putExtra("productId", product.getProductId());
		intent.putExtra("productName", productConfig.getKey());

		startActivity(intent);
	}

	private OnClickListener normalClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtils.trackEvent("inpin_productdetail_startclick",
					null,
					ProductTypeUtils.getEventParam(product.getProductInfo().getProductType()));

			// A negative comparison of the client version against the product's restrict version
			// opens the customize or upgrade dialog instead of photo selection.
			if(AppInstallUtils.compareVersion(QuarorixInApplication.getClientVersion(), product.getRestrictVersion()) < 0)
			{
				showCustomizeDialog();
			} else {
				gotoSelectPhoto();
			}
		}
	};

	private OnClickListener spikeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtils.trackEvent("inpin_productdetail_startclick",
					null,
					ProductTypeUtils.getEventParam(product.getProductInfo().getProductType()));

			// While the initial spike load is running, the restriction code may still be stale, so
			// the click is refused with a toast.
			if (progressBar.getVisibility() == View.VISIBLE) {
				ActivityUtils.showToastWithIcon(HomeProductActivity.this, "正在获取数据，请稍候", false);
				return;
			}

			if(AppInstallUtils.compareVersion(QuarorixInApplication.getClientVersion(), product.getRestrictVersion()) < 0)
			{
				showCustomizeDialog();
				return;
			}
			// Photo selection is not started here; the select-mode load refreshes the restriction
			// code, and showProduct decides whether selection goes ahead.
			Bundle args = new Bundle();
			args.putInt("mode", ProductLoader.MODE_SELECT);
			getSupportLoaderManager().initLoader(0, args,
					HomeProductActivity.this);
		}
	};

	/**
	 * 判断是否支持定制
	 */
	private boolean isCustomizable() {
		// Only brand type 0 counts as customizable; any other brand gets a plain message instead
		// of the download offer.
		return (QuarorixInApplication.getInstance().getBrandType() == 0);
	}

	/**
	 * Shows one of two dialogs. A non-customizable brand gets a single dismiss button. Otherwise
	 * "download" tries to start DownloadService with the URL from getAppName, and the second
	 * button just dismisses.
	 */
	public void showCustomizeDialog() {
		if (!isCustomizable()) {
			final ConfirmPopupWindow dialog = new ConfirmPopupWindow(
					HomeProductActivity.this, null, "暂不支持该商品定制", "确认", null);
			dialog.showWithListeners(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, null);
		} else {
			final ConfirmPopupWindow dialog = new ConfirmPopupWindow(
					HomeProductActivity.this, null,
					"定制该商品需要升级LOFTER客户端至最新版本", "去下载", "返回");
			dialog.showWithListeners(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String urlString = QuarorixInApplication.getInstance().getAppName();
					String apkName = "", appName = "";
					// Group 1 is the file name before ".apk" after the last usable slash. For a
					// URL whose path ends in /files/app.apk?v=2, apkName is "app" and the service
					// receives "app.apk". A string without a match only shows a toast.
					Pattern pattern = Pattern
							.compile("https?\\://.+(?:/(.+)\\.apk).*");
					Matcher matcher = pattern.matcher(urlString);
					if (matcher.find()) {
						apkName = matcher.group(1);
						appName = apkName;
						final Intent intent = new Intent(
								HomeProductActivity.this,
								DownloadService.class);
						intent.putExtra("url", urlString);
						intent.putExtra("apkName", apkName + ".apk");
						intent.putExtra("appName", appName);
						intent.putExtra("icon",
								android.R.drawable.stat_sys_download_done);
						startService(intent);
						ActivityUtils.showToastWithIcon(HomeProductActivity.this,
								"正在下载，请查看通知栏",false);
					} else {
						ActivityUtils.showToastWithIcon(HomeProductActivity.this,
								"服务器错误出错了，请前往应用商店下载",false);
					}
					dialog.dismiss();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	public void showMessageDialog(String message, String positive) {
		final ConfirmPopupWindow dialog = new ConfirmPopupWindow(
				HomeProductActivity.this, null, message, positive, null);
		dialog.showWithListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, null);
	}

	private LinearLayout dotLayout;

	private AutoScrollLoopViewPager viewPager;

	private View backIcon;

	private TextView titleView;

	private ProductDetailAdapter bannerAdapter;

	private void hideRestrictText(int visibility) {
		restrictTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Restriction code 2 hides the text without changing it; any other code writes restrictMsg
	 * into it.
	 */
	private void updateRestrictText(YinHomeProduct product) {
		ProductInfo productInfo = this.product.getProductInfo();

		if (restrictCode == 2) {
			hideRestrictText(8);
		} else {

			switch (restrictCode) {
			case -2:
				// 抢光啦
				hideRestrictText(0);
				break;
			case -1:
				hideRestrictText(0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(productInfo.getSpikeTime());

				break;
			case 0:
				// 还有机会
				hideRestrictText(0);
				break;
			case 1:
				hideRestrictText(0);
				break;
			}

			restrictTextView.setText(restrictMsg);
		}
	}

	/**
	 * Builds the banner from the detail URLs at the computed size. It auto-scrolls every 7000 ms
	 * with slowed scrolling, and its page listener keeps the dots in step with the visible page.
	 */
	private void setupBanner() {
		bannerAdapter = new ProductDetailAdapter(this,
				product.getDetailUrls(), screenWidth, screenHeight);
		viewPager.setAdapter(bannerAdapter);
		viewPager.startAutoScroll();
		viewPager.setInterval(7000L);
		viewPager.setScrollDurationFactor(3.0);
		viewPager.setBoundaryCaching(true);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		params.width = screenWidth;
		params.height = screenHeight;
		viewPager.setLayoutParams(params);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Exactly one dot, the one at the selected position, gets the selected drawable;
				// this assumes one dot per banner page as created by setupDots.
				for (int i = 0; i < dotLayout.getChildCount(); i++) {
					dotLayout
							.getChildAt(i)
							.setBackgroundDrawable(
									i == position ? getResources()
											.getDrawable(
													R.drawable.lofterin_dot_selected)
											: getResources()
													.getDrawable(
															R.drawable.lofterin_dot_unselected));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Adds one 5dp dot with a 10dp right margin per detail URL, marking the first as selected to
	 * match the banner's starting page.
	 */
	private void setupDots() {
		for (int i = 0; i < product.getDetailUrls().size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtils.dpToPx(5.0f),DisplayUtils.dpToPx(5.0f));
			params.rightMargin = DisplayUtils.dpToPx(10.0f);
			view.setBackgroundDrawable(getResources().getDrawable(
					i == 0 ? R.drawable.lofterin_dot_selected
							: R.drawable.lofterin_dot_unselected));

			dotLayout.addView(view, params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll runs only while the screen is in the foreground; onResume restarts it.
		viewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewPager.startAutoScroll();
	}

}
