/*
 * Edits a photo book cover's main title and subtitle. The launch intent supplies the current
 * texts, the maximum pixel widths, the text sizes and a PhbcTemplate. Every change is measured
 * with PhbcTemplate.measureTextWidth, and the last character is removed while the text reaches its
 * maximum width. OK returns both texts as "mainTitle" and "subTitle" with RESULT_OK, and cancel
 * returns RESULT_CANCELED. When the root layout shrinks, such as when the soft keyboard opens, the
 * edit area moves to the bottom; it returns to the center when the layout grows back.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;

public class PhbcEditActivity extends QuarorixInBaseActivity {

	public static final int REQUEST_CODE = 77;
	private int maxMainTitleWidth;
	private int maxSubTitleWidth;
	private int mainTitleTextSize;
	private int subTitleTextSize;
	private String mainTitle;
	private String subTitle;
	private PhbcTemplate template;
	private View rootLayout;
	private View editArea;
	private TextView okButton;
	private TextView cancelButton;
	private EditText mainEdit;
	private EditText subEdit;
	private View mainEditLine;
	private View subEditLine;
	/**
	 * Character limits chosen by template index in bindViews and stored one above the listed
	 * value.
	 */
	private int mainTitleLimit;
	private int subTitleLimit;
	public static final String TAG = PhbcEditActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before bindViews, which uses the titles and the template.
		readIntentExtras();
		setContentView(R.layout.lofterin_phbc_edit);
		bindViews();
		bindButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The "template" extra is required because bindViews calls its methods directly. Missing width
	 * and size extras default to 0.
	 */
	private void readIntentExtras() {
		mainTitle = getIntent().getStringExtra("mainTitle");
		subTitle = getIntent().getStringExtra("subTitle");
		maxMainTitleWidth = getIntent().getIntExtra("maxMainTitleWidth", 0);
		maxSubTitleWidth = getIntent().getIntExtra("maxSubTitleWidth", 0);
		mainTitleTextSize = getIntent().getIntExtra("mainTitleTextSize", 0);
		subTitleTextSize = getIntent().getIntExtra("subTitleTextSize", 0);
		template = (PhbcTemplate) getIntent().getSerializableExtra("template");
	}

	private void bindViews() {
		rootLayout = findViewById(R.id.root_layout);
		editArea = findViewById(R.id.edit_area);
		mainEdit = (EditText) findViewById(R.id.main_edit);
		mainEditLine = findViewById(R.id.main_edit_line);
		subEdit = (EditText) findViewById(R.id.sub_edit);
		subEditLine = findViewById(R.id.sub_edit_line);
		cancelButton = (TextView) findViewById(R.id.cancel_tv);
		okButton = (TextView) findViewById(R.id.ok_tv);
		mainEdit.setText(mainTitle);
		subEdit.setText(subTitle);
		mainTitleLimit = 0;
		subTitleLimit = 0;
		// Indexes outside 1 to 5 leave both limits at 0 before the increment. Only index 2 sets a
		// subtitle limit, giving 20 and 19 after the increments, and index 5 ends at 39.
		switch(template.getIndex()){
		case 1:
			mainTitleLimit = 24;
			break;
		case 2:
			mainTitleLimit = 19;
			subTitleLimit = 18;
			break;
		case 3: 
			mainTitleLimit = 16;			
			break;
		case 4:
			mainTitleLimit = 25;
			break;
		case 5: 			
			mainTitleLimit = 20;
			mainTitleLimit =38;
			break;
		}		
		mainTitleLimit ++;
		subTitleLimit ++;
		
		mainEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "input type: " +  s.getClass().getName());
				// drop the last character once the title no longer fits
				if(PhbcTemplate.measureTextWidth(s.toString(), mainTitleTextSize) >= maxMainTitleWidth){
					// Deleting inside afterTextChanged triggers the watcher again, so over-wide
					// text such as a paste loses characters from the end until it fits. The final
					// character is removed even when the user typed in the middle.
					int index = s.length() - 1;
					s.delete(index, index + 1);
					ActivityUtils.showToastWithIcon(PhbcEditActivity.this, "主标题超过最大输入字数", false);
				}
			}
		});
		subEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the main title, using the subtitle width and text size.
				if(PhbcTemplate.measureTextWidth(s.toString(), subTitleTextSize) >= maxSubTitleWidth){
					int index = s.length() - 1;
					s.delete(index, index + 1);
					ActivityUtils.showToastWithIcon(PhbcEditActivity.this, "副标题超过最大输入字数", false);
				}

			}
		});
		
		// Hiding the field does not clear it, so OK still returns the subtitle that was passed in.
		if (!template.getIsShowSubTitle()) {
			subEdit.setVisibility(View.GONE);
			subEditLine.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mainTitle)){
			mainEdit.setSelection(mainTitle.length());
		}
		if (!TextUtils.isEmpty(subTitle)){
			subEdit.setSelection(subEdit.length());
		}
		// move the edit area above the soft keyboard while it is shown
		rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) editArea
						.getLayoutParams();
				// A bottom smaller than before means the root shrank, and the area is pinned 70dp
				// above the bottom. Each opposing rule is removed with 0 first, so the center and
				// bottom rules never apply together.
				if (oldBottom > bottom) {
					param.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					param.bottomMargin = DisplayUtils.dpToPx(70.0f);
				} else if (oldBottom < bottom) {
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					param.bottomMargin = 0;
					param.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				editArea.setLayoutParams(param);
			}
		});
	}

	private void bindButtons() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				PhbcEditActivity.this.onBackPressed();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These locals shadow the fields, which keep the launch values.
				String mainTitle = mainEdit.getText().toString();
				String subTitle = subEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("mainTitle", mainTitle);
				intent.putExtra("subTitle", subTitle);
				setResult(RESULT_OK, intent);
				PhbcEditActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
