/*
 * Exposes itself to page JavaScript as "ViewControllerPush" so a page can start native flows.
 * These are picking photos for a product, opening a URL in the in-app browser, reading gallery
 * crops as base64 data URIs and submitting an order for payment. The owning activity supplies
 * gallery items through setGalleryItems and may pass a loading view that hideLoading hides.
 */
package com.quarorix.in.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.QuarorixInBrowserActivity;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewBridge {
	
	public static final String TAG = "QuarorixInWebViewUtils";
	private Activity activity;
	private WebView webView;
	private View loadingView;
	private ArrayList<QuarorixGalleryItem> galleryItems;
	
	private static final String IMAGE_DATA_PREFIX = "data:image/png;base64,";

	 
	/**
	 * The interface is registered only when a WebView is given.
	 */
	public WebViewBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		if (this.webView != null) {
			this.webView.addJavascriptInterface(this, "ViewControllerPush");
		}
	}
	
	public WebViewBridge(Activity activity, WebView webView, View loadingView) {
		this(activity, webView);
		this.loadingView = loadingView;
	}
		
	public void setGalleryItems(ArrayList<QuarorixGalleryItem> galleryItems) {
		this.galleryItems = galleryItems;
	}
	
	@JavascriptInterface
	public void sendProductInfo(String info) {
		// Both ids default to 0. A missing or malformed field is logged, whatever parsed before it
		// is kept, and the product flow below still runs.
		int productType = 0;
		int projectId = 0;
		try {
			JSONObject json = new JSONObject(info);
			productType = json.getInt("productType");
			projectId = json.getInt("productId");
		} catch (Exception e) {
			Log.e(TAG, "sendProductInfo: " + e + ", json=" + info);
		}
		
    	// The config for productType becomes current and gets the id and activity before the pick
    	// index is reset and album data reloaded. Only then is that product's pick screen
    	// launched.
    	ProductConfig config = QuarorixInApplication.getInstance().switchProduct(productType);
		config.setBizId((long)projectId);
		config.initialize(activity);
		AlbumController ac = QuarorixInApplication.getInstance().getController().getAlbumController();
    	config.setPickIndex(0);
    	ac.reloadData();
    	Intent intent = new Intent(activity, config.getPickActivity());
    	intent.putExtra("mode", 0);
    	intent.putExtra("productType", productType);
    	intent.putExtra("productId", projectId);
    	intent.putExtra("productName", config.getKey());
    	activity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void openBrowser(String info) {
		try {
			Intent intent = new Intent(activity, QuarorixInBrowserActivity.class);
			intent.putExtra("url", info);
			activity.startActivity(intent);
		} catch (Exception e) {
			
		}
	}
	
	@JavascriptInterface
	public int getBridgeVersion() {
		return 24;
	}
	
	@JavascriptInterface
	public String getImageBase64(int index) {
		// An empty string means no items were set or index is past the end. Otherwise the item's
		// crop file is encoded.
		if (galleryItems != null && galleryItems.size() > index) {
			return encodeFileToBase64(galleryItems.get(index).getCropFilePath());
		}
		return "";
	}
	
	private String encodeFileToBase64(String imgPath) {
		int iNumBytes = 0;
		InputStream istream = null;
		try {
			if (!TextUtils.isEmpty(imgPath)) {
				istream = new FileInputStream(imgPath);
				
				// available() is taken as the file size and filled with a single read. The result
				// is labelled PNG whatever the file holds, and flag 0 is Base64.DEFAULT.
				iNumBytes = istream.available();
				
		         byte[] abImage = new byte[iNumBytes];
		         istream.read(abImage);
		         
		         String sImageEncode = Base64.encodeToString(abImage, 0);
		         return IMAGE_DATA_PREFIX + sImageEncode;
			}			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return IMAGE_DATA_PREFIX + null;
	}
	
	@JavascriptInterface
	public void submitOrder(String sOrder) {
		// Empty orders are ignored. Off the order page, the browser activity's order receiver is
		// unregistered first, and the payment result closes this activity without a transition
		// animation.
		if (!TextUtils.isEmpty(sOrder)) {
			if (!isOrderPage()) {
				if (activity instanceof QuarorixInBrowserActivity) {
					((QuarorixInBrowserActivity)activity).unregisterOrderReceiver();
				}
			}
			Log.d(TAG, "order: " + sOrder);
			PayManager.pay2(activity, sOrder, new PayManager.PayListener() {
				@Override
				public void onPayResult(PayManager.PayResponse response) {
					if (!isOrderPage()) {
						activity.finish();
						activity.overridePendingTransition(0, 0);
					}
				}
			});
			
			// 广播支付参数
			Intent intent = new Intent("com.quarorix.in.pay");
			intent.putExtra("order", sOrder);
			activity.sendBroadcast(intent);
		}
	}
	
	/**
	 * True only for the in-app browser activity whose loaded URL contains "myorder?".
	 */
	public boolean isOrderPage() {
		boolean ret = false;
		if (activity instanceof QuarorixInBrowserActivity) {
			String loadedUrl = ((QuarorixInBrowserActivity)activity).getLoadedUrl();
			ret = (loadedUrl.contains("myorder?"));
		}		
		return ret;
	}
	
	public static String loadRawResourceBase64(Context context, int resourceId) {
		int iNumBytes = 0;
		InputStream istream = null;
		try {
			if (resourceId != 0) {
				TypedValue value = new TypedValue();
				istream = context.getResources().openRawResource(resourceId, value);
				// Repeats available() until the stream reports bytes, then reads that many in one
				// call and returns a PNG data URI.
				while(iNumBytes == 0) {
		            iNumBytes = istream.available();
		         }
				
		         byte[] abImage = new byte[iNumBytes];
		         istream.read(abImage);
		         
		         String sImageEncode = Base64.encodeToString(abImage, 0);
		         return IMAGE_DATA_PREFIX + sImageEncode;
			}			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return IMAGE_DATA_PREFIX + null;
	}
	
	public void hideLoading() {
		if (loadingView != null) {
			// Posted to the UI thread because view changes must happen there, so this can be
			// called from any thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
				}
			});
		}
	}
}
