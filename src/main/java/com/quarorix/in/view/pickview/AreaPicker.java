/*
 * Drives three WheelViews found in rootView by id as a cascading picker, where each lower wheel
 * lists the children of the item selected above it. setThreeLevelOptions takes ready nested lists,
 * with the parent index choosing the child list, and can hide unused levels. loadAreaData instead
 * reads names from a JSON object with "province", "city" and "district" entries and keeps
 * provinceList, cityList and districtList matched to the wheels. On that path, any wheel change
 * reports the names and positions to OnOptionsSelectListener. setTextSize and setGravity act only
 * if called before a setup call, and the other setters need a setup call first so the wheel fields
 * are set.
 */
package com.quarorix.in.view.pickview;

import android.view.View;

import com.quarorix.in.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaPicker {

	public int value;
	private View rootView;
	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;

	/**
	 * Nested so that cities.get(i) holds the children of options.get(i) and
	 * districts.get(i).get(j) holds the children of cities.get(i).get(j).
	 */
	private ArrayList<String> options;
	private ArrayList<ArrayList<String>> cities;
	private ArrayList<ArrayList<ArrayList<String>>> districts;

	private int textSize;
	private int gravity = -1;
	private OnOptionsSelectListener optionsListener;
	/**
	 * Filled only by loadAreaData and selectByText; getCurrentTexts and the loadAreaData listeners
	 * index into these lists with the wheel positions.
	 */
	private ArrayList<String> provinceList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();
	private ArrayList<String> districtList = new ArrayList<String>();
	private JSONObject areaData; 

	public AreaPicker(View rootView){
		this.rootView = rootView;
		setRootView(rootView);
	}

	public void setOptionsListener(OnOptionsSelectListener optionsListener){
		this.optionsListener = optionsListener;
	}
	public View getRootView() {
		return rootView;
	}
	public void setRootView(View view) {
		this.rootView = view;
	}

	public void setOptions(ArrayList<String> options) {
		setThreeLevelOptions(options, null, null, false);
	}

	public void setTwoLevelOptions(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
		setThreeLevelOptions(options1, options2, null, linkage);
	}

	public void setThreeLevelOptions(ArrayList<String> options1, ArrayList<ArrayList<String>> option2, ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
		this.options = options1;
		this.cities = option2;
		this.districts = options3;
		// Visible row count for the first wheel: 12 when there is only one level, 8 when there are
		// two levels and 4 when there are three.
		final int len1 = this.districts == null ? 8 : 4;
		int len = this.cities == null ? 12 : len1;
		wv_option1 = (WheelView) rootView.findViewById(R.id.options1);
		wv_option1.setAdapter(new ArrayWheelAdapter<String>(this.options, len));// 设置显示行数
		wv_option1.setCurrentItem(0);

		wv_option2 = (WheelView) rootView.findViewById(R.id.options2);
		if (this.cities != null) {
			// The second wheel starts with the children of the first top item, so cities needs at
			// least one entry.
			wv_option2.setAdapter(new ArrayWheelAdapter<String>(this.cities.get(0)));
		}
		wv_option2.setCurrentItem(wv_option1.getCurrentItem());

		wv_option3 = (WheelView) rootView.findViewById(R.id.options3);
		if (this.districts != null) {
			// Starts with the children of the first item at each of the two upper levels.
			wv_option3.setAdapter(new ArrayWheelAdapter<String>(this.districts.get(0).get(0)));
		}
		wv_option3.setCurrentItem(wv_option3.getCurrentItem());

		// textSize and gravity are copied into the wheels here, so a later setTextSize or
		// setGravity only takes effect on the next setup call.
		wv_option1.itemTextSize = (this.textSize);// 字体大小
		wv_option2.itemTextSize = (this.textSize);
		wv_option3.itemTextSize = (this.textSize);
		wv_option1.itemGravity = this.gravity;
		wv_option2.itemGravity = this.gravity;
		wv_option3.itemGravity = this.gravity;

		// Unused levels are hidden with GONE, so they take no space in the layout.
		if (this.cities == null) {
			wv_option2.setVisibility(View.GONE);
		}
		if (this.districts == null) {
			wv_option3.setVisibility(View.GONE);
		}

		OnWheelChangedListener wheelListener_option1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,int oldValue,int newValue) {
				if(cities != null){
					// Replaces the second wheel's list with the children of the newly selected top
					// item and moves it back to 0.
					wv_option2.setAdapter(new ArrayWheelAdapter<String>(cities.get(wv_option1.getCurrentItem())));
					wv_option2.setCurrentItem(0);
				}
				int option3 = wv_option1.getCurrentItem();
				if (districts != null) {
					// Reads the second wheel after it has been reset, so the third wheel shows the
					// children of the first child. For example, selecting top item 2 loads
					// districts.get(2).get(0).
					wv_option3.setAdapter(new ArrayWheelAdapter<String>(districts.get(option3).get(wv_option2.getCurrentItem())));
					wv_option3.setCurrentItem(0);
				}
			}
		};

		OnWheelChangedListener wheelListener_option2 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,int oldValue,int newValue) {
				if (districts != null) {
					wv_option3.setAdapter(new ArrayWheelAdapter<String>(districts.get(wv_option1.getCurrentItem()).get(wv_option2.getCurrentItem())));
					wv_option3.setCurrentItem(0);
				}
			}
		};

		// The cascade is only wired when linkage is true. Without it, the lower wheels keep the
		// lists for index 0 whatever is selected above.
		if (cities != null && linkage) {
			wv_option1.addOnWheelChangedListener(wheelListener_option1);
		}
		if (districts != null && linkage) {
			wv_option2.addOnWheelChangedListener(wheelListener_option2);
		}
	}


	/**
	 * Needs at least one province whose city list has an entry. loadProvinces throws on no
	 * provinces, and cityList.get(0) throws when the first province has no cities.
	 */
	public void loadAreaData(JSONObject AreaData) {
		this.areaData = AreaData;
		provinceList = loadProvinces();
		cityList = loadCities(provinceList.get(0));
		districtList = loadDistricts(provinceList.get(0), cityList.get(0));

		wv_option1 = (WheelView) rootView.findViewById(R.id.options1);
		// Shows 4 visible rows, the same as the three-level case of setThreeLevelOptions.
		wv_option1.setAdapter(new ArrayWheelAdapter<String>(provinceList,4));
		wv_option1.setCurrentItem(0);


		wv_option2 = (WheelView) rootView.findViewById(R.id.options2);
		wv_option2.setAdapter(new ArrayWheelAdapter<String>(cityList));
		wv_option2.setCurrentItem(wv_option2.getCurrentItem());


		wv_option3 = (WheelView) rootView.findViewById(R.id.options3);
		wv_option3.setAdapter(new ArrayWheelAdapter<String>(districtList));
		wv_option3.setCurrentItem(wv_option3.getCurrentItem());

		wv_option1.itemTextSize = (this.textSize);// 字体大小
		wv_option2.itemTextSize = (this.textSize);
		wv_option3.itemTextSize = (this.textSize);
		wv_option1.itemGravity = this.gravity;
		wv_option2.itemGravity = this.gravity;
		wv_option3.itemGravity = this.gravity;

		OnWheelChangedListener wheelListener_option1 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The lists are reloaded before the adapters are replaced, so the fields always
				// match what the wheels show when the callback reads them below.
				cityList = loadCities(provinceList.get(wv_option1.getCurrentItem()));
				wv_option2.setAdapter(new ArrayWheelAdapter<String>(cityList));
				wv_option2.setCurrentItem(0);
				// The districts are loaded for city 0 because the city wheel has just been reset
				// to 0.
				districtList = loadDistricts(provinceList.get(wv_option1.getCurrentItem()), cityList.get(0));
				wv_option3.setAdapter(new ArrayWheelAdapter<String>(districtList));
				wv_option3.setCurrentItem(0);
				if (AreaPicker.this.optionsListener != null) {
					// Text and index callbacks fire on every change of any wheel.
					AreaPicker.this.optionsListener.onTextSelected(provinceList.get(wv_option1.getCurrentItem()), cityList.get(wv_option2.getCurrentItem()), districtList.get(wv_option3.getCurrentItem()));
					AreaPicker.this.optionsListener.onIndexSelected(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem());
				}
			}
		};

		OnWheelChangedListener wheelListener_option2 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				districtList = loadDistricts(provinceList.get(wv_option1.getCurrentItem()), cityList.get(wv_option2.getCurrentItem()));
				wv_option3.setAdapter(new ArrayWheelAdapter<String>(districtList));
				wv_option3.setCurrentItem(0);
				if (AreaPicker.this.optionsListener != null) {
					AreaPicker.this.optionsListener.onTextSelected(provinceList.get(wv_option1.getCurrentItem()), cityList.get(wv_option2.getCurrentItem()), districtList.get(wv_option3.getCurrentItem()));
					AreaPicker.this.optionsListener.onIndexSelected(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem());
				}
			}
		};

		OnWheelChangedListener wheelListener_option3 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (AreaPicker.this.optionsListener != null) {
					AreaPicker.this.optionsListener.onTextSelected(provinceList.get(wv_option1.getCurrentItem()), cityList.get(wv_option2.getCurrentItem()), districtList.get(wv_option3.getCurrentItem()));
					AreaPicker.this.optionsListener.onIndexSelected(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem());
				}
			}
		};
		// Unlike setThreeLevelOptions, the cascade here is always wired and does not depend on a
		// linkage flag.
		wv_option1.addOnWheelChangedListener(wheelListener_option1);
		wv_option2.addOnWheelChangedListener(wheelListener_option2);
		wv_option3.addOnWheelChangedListener(wheelListener_option3);
	}

	/**
	 * Reads the "province" array, casting each element to String. A JSONException is printed and
	 * leaves the entries read so far in the list.
	 */
	public ArrayList<String> loadProvinces() {
		ArrayList<String> provinces = new ArrayList<String>();
		try {
			JSONArray jsonArray = areaData.getJSONArray("province");
			for (int i = 0; i < jsonArray.length(); i++) {
			     provinces.add((String) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty result is reported as a NullPointerException, which stops loadAreaData before
		// any wheel is set up.
		if (provinces.size() == 0) throw new NullPointerException("provinces is null");
		return provinces;
	}

	public ArrayList<String> loadCities(String province) {
		ArrayList<String> cities = new ArrayList<String>();
		try {
			// Looks up the province's name as a key in the "city" object. A missing key is caught
			// and gives an empty list.
			JSONArray jsonArray = areaData.getJSONObject("city").getJSONArray(province);
			for (int i = 0; i < jsonArray.length(); i++) {
			     cities.add((String) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}



	/**
	 * 根据省市加载地区
	 */
	public ArrayList<String> loadDistricts(String province,String city) {
		ArrayList<String> distrcts = new ArrayList<String>();
		try {
			// The key joins both names with a hyphen, so province "A" with city "B" reads the
			// "A-B" entry of the "district" object.
			JSONArray jsonArray = areaData.getJSONObject("district").getJSONArray(province + "-" + city);
			for (int i = 0; i < jsonArray.length(); i++) {
			     distrcts.add((String) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A city without districts gets the one entry "其他", which the address form leaves out of
		// its label, so the wheel and the callbacks always have a district to read.
		if (distrcts.isEmpty()) distrcts.add("其他");
		return distrcts;
	}

	public void setLabels(String label1,String label2, String label3) {
		// A null label leaves that wheel's current label in place.
		if (label1 != null)
			wv_option1.setLabel(label1);
		if (label2 != null)
			wv_option2.setLabel(label2);
		if (label3 != null)
			wv_option3.setLabel(label3);
	}

	/**
	 * 设置是否循环滚动
	 */
	public void setCyclic(boolean cyclic) {
		wv_option1.setCyclic(cyclic);
		wv_option2.setCyclic(cyclic);
		wv_option3.setCyclic(cyclic);
	}

	/**
	 * 返回当前分类选项的下标位置
	 */
	public int[] getCurrentIndices() {
		// Positions in the order top, middle, bottom.
		int[] currentItems = new int[3];
		currentItems[0] = wv_option1.getCurrentItem();
		currentItems[1] = wv_option2.getCurrentItem();
		currentItems[2] = wv_option3.getCurrentItem();
		return currentItems;
	}

	/**
	 * 返回当前分类选项的文字
	 */
	public String[] getCurrentTexts() {
		String[] currentTexts = new String[3];
		// Reads the names from the lists that loadAreaData keeps, so this needs the loadAreaData
		// path. After setThreeLevelOptions alone these lists are still empty.
		currentTexts[0] = provinceList.get(wv_option1.getCurrentItem());
		currentTexts[1] = cityList.get(wv_option2.getCurrentItem());
		currentTexts[2] = districtList.get(wv_option3.getCurrentItem());
		return currentTexts;
	}

	/**
	 * 设置选项的默认选择位置
	 */
	public void setCurrentIndices(int option1, int option2, int option3) {
		// Sets wheel positions only; this method itself reloads none of the name lists.
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
		wv_option3.setCurrentItem(option3);
	}


	/**
	 * 根据省市区名称调整选中位置
	 */
	public void selectByText(String province, String city, String district) {
		// Each level is looked up in the list that the previous step loaded. When the province is
		// not found, the city is searched in the existing cityList.
		int option1 = provinceList.indexOf(province);
		int option2 = 0;
		int option3 = 0;
		if (option1 != -1) {
			cityList = loadCities(province);
		}
		// For example, a province at 2, a city at 5 and a district at 1 end up as
		// setCurrentIndices(2, 5, 1).
		option2 = cityList.indexOf(city);
		if (option2 != -1) {
			districtList = loadDistricts(province, city);
		}
		// cityList and districtList may already hold the lists for the matched names even when a
		// later lookup fails and the wheels go to 0,0,0.
		option3 = districtList.indexOf(district);
		// Any unmatched name resets all three wheels to 0 instead of applying the indices.
		if (option1 == -1 || option2 == -1 || option3 == -1) {
			setCurrentIndices(0, 0, 0);
		} else {
			setCurrentIndices(option1, option2, option3);
		}

	}


	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	public void setGravity(int gravity){
		this.gravity = gravity;
	}

	/**
	 * onTextSelected receives the three selected names and onIndexSelected their positions, both
	 * in top-to-bottom order.
	 */
	interface OnOptionsSelectListener {
		void onTextSelected(String option1, String option2, String option3);
		void onIndexSelected(int option1, int option2, int option3);
	}

}
