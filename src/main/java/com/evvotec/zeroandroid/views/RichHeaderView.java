/*
 * Inflates layout_rich_top into this frame and writes today's date, formatted by
 * DateUtil.dataToUpper, into tv_data_u. The string is computed once when the view is built and
 * returned by getDateStr, so it does not change while the view exists.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.DateUtil;

import java.util.Date;

public class RichHeaderView extends FrameLayout {

  private RelativeLayout rootView;
  private String mDateStr;

  public RichHeaderView(Context context) {
    super(context);
    init(context);
  }

  public RichHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public RichHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {

    // With this as the root, inflate attaches the layout to the frame and returns the frame
    // itself, so findViewById searches within the inflated content.
    rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_rich_top, this).findViewById(R.id.note_top);
    TextView textView = (TextView) rootView.findViewById(R.id.tv_data_u);
    // 获取时间
    mDateStr = DateUtil.dataToUpper(new Date(System.currentTimeMillis()));

    textView.setText(mDateStr);
  }

  public String getDateStr() {
    return mDateStr;
  }

}
