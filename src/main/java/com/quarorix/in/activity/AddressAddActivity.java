/*
 * Shows a form for creating or editing one shipping address and saves it to the server. onCreate
 * loads the region tree from the bundled address.json into a PickerView. It then takes the address
 * to edit from the launching intent, or a draft from saved state, and fills the form. Picker
 * callbacks keep the chosen indices and the province, city and district names in fields. submit
 * validates the inputs and saveConsign posts them in a TaskRunner task; on success it either opens
 * OrderPayActivity or returns the saved address as the result. The consign field is the baseline
 * that hasChanges compares against and the source of the id sent when editing.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.pickview.PickerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/编辑收货地址页面
 */

public class AddressAddActivity extends QuarorixInBaseActivity {
	public static final String TAG = AddressAddActivity.class.getSimpleName();
	/**
	 * Bundle key under which onSaveInstanceState stores the form draft and onCreate reads it back.
	 */
	private static String CONSIGN_KEY = "yinconsin";
	/**
	 * Intent flag: when true, a successful save opens OrderPayActivity instead of returning a
	 * result, and onCreate tracks a first-visit event.
	 */
	public static final String EXTRA_NEXT_TO_ORDER = "NEXT_TO_ORDER";

	// view
	TextView nextButton;
	TextView titleView;
	View backIcon;
	TextView districtView;
	EditText nameEdit;
	EditText phoneEdit;
	EditText detailEdit;
	PickerView pickerView;
	ProgressDialog loadingDialog;

	// model
	YinConsign consign;
	/**
	 * Current region names, null until fillForm or the picker sets them; in add mode a non-null
	 * province alone counts as an unsaved change.
	 */
	private String province;
	private String city;
	private String district;

	/**
	 * Last picker indices, reapplied by showPicker so the wheel reopens on the previous choice; 0
	 * selects the first entry of each level.
	 */
	int selectedProvince = 0;
	int selectedCity = 0;
	int selectedDistrict = 0;

	/**
	 * True only when the screen was opened with an address to edit; it picks the title, decides
	 * whether consignId is sent and chooses how hasChanges compares.
	 */
	boolean isEdit = false;
	/**
	 * Restored from saved state. After recreation in edit mode, consign holds the saved draft, so
	 * hasChanges compares the form with itself and returns false; this flag carries the earlier
	 * answer so the back confirmation still appears.
	 */
	private boolean hasEdit = false;
	public static void start(Context context) {
		Intent intent = new Intent(context, AddressAddActivity.class);
		context.startActivity(intent);
	}

	private boolean nextToOrder;
	/**
	 * Opens the form in add mode with EXTRA_NEXT_TO_ORDER set, so saving leads on to
	 * OrderPayActivity.
	 */
	public static void startForNextToOrder(Context context) {
		Intent intent = new Intent(context, AddressAddActivity.class);
		intent.putExtra(EXTRA_NEXT_TO_ORDER, true);
		context.startActivity(intent);
	}

	/**
	 * Order matters: the picker must exist before fillForm calls setSelectedAddress, and initViews
	 * must run before fillForm writes into the views. Saved state wins over the intent, so a
	 * recreated screen shows the draft instead of the original address.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lofterin_address_add_layout);

		// init data
		pickerView = new PickerView(this);
		initPicker();
		loadingDialog = new ProgressDialog(this, null);
		if (savedInstanceState != null) {
			consign = (YinConsign) savedInstanceState
					.getSerializable(CONSIGN_KEY);
			isEdit = savedInstanceState.getBoolean("ISEDIT");
			hasEdit = savedInstanceState.getBoolean("HASEDIT");
		} else {
			// A consign passed by the caller switches to edit mode; without one the form starts
			// empty.
			consign = (YinConsign) getIntent().getSerializableExtra(AddressManageActivity.EXTRA_CONSIGN);
			if (consign != null) {
				isEdit = true;
			}
		}
		initViews();
		if (consign != null) {
			fillForm();
			// In add mode the restored draft only fills the form; it is not an address to edit.
			if (!isEdit) {
				consign = null;
			}
		}

		// Read from the intent on every creation, including after recreation, because it is not
		// put into saved state.
		nextToOrder = getIntent().getBooleanExtra(EXTRA_NEXT_TO_ORDER, false);
		if(nextToOrder){
			ActivityUtils.trackEvent("inpin_shippingaddress_firstvisit_uv", false);
		}
	}

	/**
	 * Copies consign into the inputs and builds the region label. Example: 广东省, 广州市, 天河区 gives
	 * 广东省广州市天河区, while 北京, 北京市, 其他 gives 北京市, since the city already starts with the province and
	 * 其他 is dropped. The three region values must be non-null here, and onSaveInstanceState stores
	 * missing ones as empty strings.
	 */
	private void fillForm() {
		nameEdit.setText(consign.getReceiverName());
		phoneEdit.setText(consign.getReceiverPhone());
		detailEdit.setText(consign.getReceiverAddress());

		province = consign.getReceiverPro();
		city = consign.getReceiverCity();
		district = consign.getReceiverReg();
		String district_str = "";
		district_str += city.startsWith(province) ? "" : province; // 城市名已包含省名时不再重复显示省
		district_str += city;
		district_str += district.equals("其他") ? "" : district; // 这里去掉其他
		// A restored add-mode draft with no region has all three values empty, which gives an
		// empty label. The label is then left alone, so submit still sees the hint text and asks
		// for a region.
		if (!TextUtils.isEmpty(district_str)) {
			districtView.setText(district_str);
			districtView.setTextColor(0xff333333);
		}
		pickerView.setSelectedAddress(province, city, district);
	}

	/**
	 * Reads the whole asset into one string, joining lines without separators; on an IOException
	 * it returns null.
	 */
	private String loadAddressJson() {
		AssetManager assetManager = getAssets();
		String fileName = "address.json";
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		String line = "";
		String result = null;
		try {
			inputReader = new InputStreamReader(assetManager.open(fileName));
			bufReader = new BufferedReader(inputReader);
			StringBuffer sb = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the text is not valid JSON; the result is handed straight to the picker.
	 */
	private JSONObject parseAddressJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(loadAddressJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	private void initPicker() {

		// Converts 16 dp to pixels for the item text and shows six rows per wheel.
		pickerView.setTextSize(DisplayUtils.dpToPx(16.0F));
		pickerView.setVisibleItems(6);
		pickerView.setAddressData(parseAddressJson());

		pickerView.setOnPickerListener(new PickerListener());
	}

	/**
	 * Receives picker events and mirrors them into the activity's fields, which showPicker,
	 * saveConsign and hasChanges later read.
	 */
	private class PickerListener implements PickerView.OnPickerListener {

		@Override
		public void onIndexChanged(int provinceIdx, int cityIdx, int areaIdx) {
			selectedProvince = provinceIdx;
			selectedCity = cityIdx;
			selectedDistrict = areaIdx;
		}

		@Override
		public void onAddressPicked(String province, String city, String district) {
			// Same label rule as fillForm, but here the label is set even when it comes out empty.
			AddressAddActivity.this.province = province;
			AddressAddActivity.this.city = city;
			AddressAddActivity.this.district = district;
			String district_str = "";
			district_str += city.startsWith(province) ? "" : province; // 城市名已包含省名时不再重复显示省
			district_str += city;
			district_str += district.equals("其他") ? "" : district; // 这里去掉其他
			districtView.setText(district_str);
			districtView.setTextColor(0xff333333);
		}

		@Override
		public void onPickerConfirm() {
			// After the region is confirmed, focus moves to the detail field, and the keyboard is
			// requested only if that focus request succeeded.
			if (detailEdit.requestFocus()) {		//显示键盘
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.showSoftInput(detailEdit, InputMethodManager.SHOW_IMPLICIT);
	        }
		}
	}

	private void showPicker() {
		// Hides the keyboard, shows the picker at the bottom of the window, then reapplies the
		// last indices reported by onIndexChanged.
		hideKeyboard();
		pickerView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		pickerView.setSelection(selectedProvince, selectedCity, selectedDistrict);
	}

	private void initViews() {
		findViews();
		bindListeners();

		// isEdit must already be set here, since it chooses between the edit and add titles.
		titleView.setText(isEdit ? "编辑收货地址" : "新增收货地址");
		nextButton.setText("完成");
		nextButton.setVisibility(View.VISIBLE);
	}

	private void findViews() {
		nextButton = (TextView) findViewById(R.id.next_txt);
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		backIcon = findViewById(R.id.back_icon);
		districtView = (TextView) findViewById(R.id.tv_district);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		detailEdit = (EditText) findViewById(R.id.et_detail);
	}

	private void bindListeners() {
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				submit();
			}
		});
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		districtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});

		// The Done action walks the form in order: name moves to phone, phone opens the region
		// picker, and detail submits.
		nameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					phoneEdit.requestFocus();
					return true;
				}
				return false;
			}
		});
		phoneEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					showPicker();
					return true;
				}
				return false;
			}
		});
		detailEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
					submit();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Checks the fields in screen order and stops at the first problem with a toast; saveConsign
	 * runs only when every check passes. The region counts as unset while the label still equals
	 * the hint string resource.
	 */
	private void submit() {
		hideKeyboard();
		if (TextUtils.isEmpty(nameEdit.getText())) {
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phoneEdit.getText())) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!isValidPhone(phoneEdit.getText().toString())){
			Toast.makeText(this, "请输入11位中国大陆手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (districtView.getText().toString()
				.equals(getResources().getString(R.string.lofterin_address_district_hint))) {
			Toast.makeText(this, "请选择所在区域", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(detailEdit.getText())) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		saveConsign();
	}

	/**
	 * Accepts only 11-digit numbers with these prefixes: 13 or 18; 150 to 153 or 155 to 159, since
	 * [0-3[5-9]] is a union; 171, 173, 176, 177 or 178; or 170 followed by 0, 1, 2, 5, 7, 8 or 9.
	 * Example: 15412345678 fails every pattern, while 15912345678 passes the second. matches needs
	 * the whole string, so spaces or a +86 prefix fail.
	 */
	private boolean isValidPhone(String phone) {

		String regex = "1[38]\\d{9}";// 13和18开头
		if (phone.matches(regex)) {
			return true;
		}

		regex = "15[0-3[5-9]]\\d{8}";// 15开头
		if (phone.matches(regex)) {
			return true;
		}

		regex = "17[13678]\\d{8}";//17开头
		if (phone.matches(regex)) {
			return true;
		}
		regex = "170[0125789]\\d{7}";//170开头
		return phone.matches(regex);
	}

	private void saveConsign() {
		// The dialog is shown before the task starts and is cancelled in the runOnUiThread block
		// at the end.
		loadingDialog.show();
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "saveConsign");
				// consign is non-null only in edit mode, because onCreate clears it in add mode,
				// so consignId is sent only for an existing address.
				if (consign != null)
					params.put("consignId", "" + consign.getId());
				params.put("receiverName", nameEdit.getText().toString());
				params.put("receiverPhone", phoneEdit.getText().toString());
				params.put("receiverAddress", detailEdit.getText().toString());
				params.put("receiverPro", province);
				params.put("receiverCity", city);
				params.put("receiverReg", district);
				String postRes = ActivityUtils.postDataToServer(AddressAddActivity.this,
						"update.api?", params);
				final Intent intent = new Intent();
				// Failure is judged in two layers: meta.status must be 200 and response.code must
				// be 1. Anything else, or any exception such as a null or malformed reply, sets
				// submitFailed with a message for the toast.
				submitFailed = false;
				try {
					JSONObject resultJsonObject = new JSONObject(postRes);
					int status = resultJsonObject.getJSONObject("meta").getInt("status");
					// If the status is not 200, the save is reported as failed.
					if (status != 200) {
						errorMsg = "保存失败(" + status + ")";
						submitFailed = true;
					}
					if (status == 200) {
						JSONObject responseJsonObject = resultJsonObject
								.getJSONObject("response");
						int code = responseJsonObject.getInt("code");
						if (code == 1) {
							// The event label is taken before consign is replaced by the server's
							// copy, so it still tells a new address from an edited one.
							ActivityUtils.trackEvent("inpin_shippingaddress_addresssaved",null,consign==null?"Addnew":"Edited");
							Gson gson = new Gson();
							// The saved address from the reply replaces consign and is attached to
							// the result under EXTRA_CONSIGN for the caller's onActivityResult.
							consign = gson
									.fromJson(responseJsonObject
											.getJSONObject("consign").toString(),
											new TypeToken<YinConsign>() {
											}.getType());
							Bundle bundle = new Bundle();
							bundle.putSerializable(AddressManageActivity.EXTRA_CONSIGN, consign);
							intent.putExtras(bundle);	//返回保存后的地址
						} else {
							errorMsg = responseJsonObject.getString("msg");
							submitFailed = true;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error: " + e);
					errorMsg = e.toString();
					submitFailed = true;
				}
				AddressAddActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.cancel();
						if (submitFailed) {
							Toast.makeText(AddressAddActivity.this, errorMsg, Toast.LENGTH_SHORT)
									.show();
						} else {
							// In the order flow the screen moves on to OrderPayActivity without
							// setting a result; otherwise it returns RESULT_OK with the saved
							// address.
							if(nextToOrder){
								Intent intent = new Intent(AddressAddActivity.this, OrderPayActivity.class);
								startActivity(intent);
								finish();
							}else{
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					}
				});

			}

		});
	}

	/**
	 * Written by the background task and read in its UI-thread callback to choose between the
	 * toast and finishing.
	 */
	private String errorMsg;
	private boolean submitFailed = false;

	private void hideKeyboard() {
		// Nothing happens when no view has focus.
		View view = getCurrentFocus();
        if(view != null) {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// HASEDIT is written only when true; when it is absent, getBoolean in onCreate yields
		// false.
		if(hasChanges()){
			outState.putBoolean("HASEDIT", true);
		}
		// The draft is stored in a copy, so the loaded consign stays the baseline. In add mode the
		// copy is a new consign; it is non-null on restore, fillForm runs, and isEdit is restored as false.
		YinConsign draft = consign == null ? new YinConsign()
				: new Gson().fromJson(new Gson().toJson(consign), YinConsign.class);
		draft.setReceiverName(nameEdit.getText().toString());
		draft.setReceiverPhone(phoneEdit.getText().toString());
		draft.setReceiverAddress(detailEdit.getText().toString());
		// Null region names become empty strings so that fillForm can call startsWith and equals
		// on them after restore.
		draft.setReceiverPro(province == null? "" :province);
		draft.setReceiverCity(city == null? "":city);
		draft.setReceiverReg(district == null ? "" : district);
		outState.putSerializable(CONSIGN_KEY, draft);

		outState.putBoolean("ISEDIT", isEdit);
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation when there are unsaved changes, either now or before recreation.
		// Confirming calls the superclass directly, so this check does not run again; no listener
		// is given for the cancel button.
		if(hasEdit ||  hasChanges()){
			hideKeyboard();
			final ConfirmPopupWindow popup = new ConfirmPopupWindow(this, null, "已编辑的信息还未保存,\n确认返回吗?", "确定", "取消");
			popup.showWithListeners(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					AddressAddActivity.super.onBackPressed();
				}
			},null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * In add mode any typed text or a picked province counts as a change. In edit mode each field
	 * is compared with the loaded consign by exact string equality, so an added trailing space
	 * counts too.
	 */
	private boolean hasChanges() {
		if(! isEdit){
			if(hasText(nameEdit) || hasText(phoneEdit) || hasText(detailEdit)|| province != null){
				return true;
			} else {
				return false;
			}
		}
		if(! nameEdit.getText().toString().equals(consign.getReceiverName())){
			return true;	// 编辑地址，有任何输入改动都显示取消对话框
		}
		if(! phoneEdit.getText().toString().equals(consign.getReceiverPhone())){
			return true;
		}
		if(!detailEdit.getText().toString().equals(consign.getReceiverAddress())){
			return true;
		}
		if(!province.equals(consign.getReceiverPro())){
			return true;
		}
		if(!city.equals(consign.getReceiverCity())){
			return true;
		}
		if(!district.equals(consign.getReceiverReg())){
			return true;
		}
		return false;
	}

	private boolean hasText(TextView textView){
		if (!TextUtils.isEmpty(textView.getText())) {
			return true;
		} else
			return false;
	}

}
