/*
 * Shows the daily reading for a chosen date as swipeable pages under an image-based date header,
 * and lets the user pick another date or share the first page. init stores the current time in
 * Remember, draws today's date icons and calls requestDaily; the answer, or null on error or a
 * non-200 code, is posted to handler as message 501, which keeps it in dailyInfo and runs
 * showDailyInfo. Picking a date starts the calendar screen with request code 16, and its result
 * comes back as message 16, which stores the new date, redraws the icons and fetches again.
 * Sharing reads adapter and dailyInfo, so it relies on showDailyInfo having built the pages.
 */
package com.evvotec.zeroandroid.ui.jingxuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.DailyPagerAdapter;
import com.evvotec.zeroandroid.activitys.calendar.ZeroCalendarActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.model.ReaderDailyInfoModel;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.SaveImageTask;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.CircleIndicator;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 每日一读，主界面
 */

public class ReaderDailyActivity extends BaseActivity {

  @BindView(R.id.pager_panel) ViewPager viewPager;

  /**
   * Created anew on each successful showDailyInfo; sharePageUrl reads its card size, so it is null
   * until data has loaded.
   */
  DailyPagerAdapter adapter;
  /**
   * Background whose gray follows the pager scroll; init sets its starting color 110,108,110.
   */
  @BindView(R.id.iv_bg_change1) ImageView mImageView;
  @BindView(R.id.iv_bg_change2) ImageView mImageView2;
  /**
   * Failure image shown in place of mRelativeLayout when loaded data is missing.
   */
  @BindView(R.id.load_failed) ImageView mLoadFailed;
  @BindView(R.id.page_perent) RelativeLayout mRelativeLayout;

  /**
   * Date header built from images by updateDateViews: day tens digit, day units digit, month and
   * weekday.
   */
  @BindView(R.id.iv_day0) ImageView mImageDay0;
  @BindView(R.id.iv_day1) ImageView mImageDay1;
  @BindView(R.id.iv_month) ImageView mImageMonth;
  @BindView(R.id.iv_week) ImageView mImageWeek;

  @BindView(R.id.iv_finish) ImageView back;
  @BindView(R.id.iv_share) TextView mShareAction;
  /**
   * Last value delivered by message 501, possibly null; the first-page share reads its first.text.
   */
  ReaderDailyInfoModel dailyInfo;
  /**
   * Replaced by the loaded item's first.shareUrl in showDailyInfo; used by the plain-text share on
   * pages after the first.
   */
  String shareUrl = "http://share.example/";

  /**
   * Reused by every plain-text share from the default branch of sharePageUrl.
   */
  Intent shareIntent = new Intent();

  /**
   * Request code 16 is matched in onActivityResult to read the picked date.
   */
  @OnClick({ R.id.show_calendar_layout, R.id.iv_rili })
  void goSelectorDate() {
    startActivityForResult(new Intent(this, ZeroCalendarActivity.class), 16);
  }

  /**
   * Draws v into a new size[0] by size[1] bitmap in RGB_565, which has no alpha channel, so the
   * capture carries no transparency.
   */
  public static Bitmap captureView(View v, int[] size) {
    Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    v.draw(canvas);
    return bitmap;
  }

  /**
   * Target file of the captured card; set on each share and read again when the save finishes.
   */
  String shareImagePath;

  /**
   * On the first page, captures the card view, saves it to shareImage.jpg with SaveImageTask and,
   * once saved, opens ShareGoActivity; on other pages sends a plain-text share with shareUrl. Any
   * exception, such as adapter or dailyInfo still null before data loads, is printed and no share
   * starts.
   */
  @OnClick(R.id.iv_share) void sharePageUrl() {
    try {
      shareImagePath =
          new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), "shareImage.jpg").getAbsolutePath();
      int index = viewPager.getCurrentItem();
      switch (index) {
        case 0:
          View childView = viewPager.getChildAt(index);
          View cardView = childView.findViewById(R.id.card_view);
          Bitmap bitmap = captureView(cardView, adapter.getCardSize());
          if (bitmap == null) break;
          SaveImageTask imagesavetask =
              new SaveImageTask(mActivity, bitmap, shareImagePath, true);
          imagesavetask.setSaveListener(new OnSaveListener() {
            // Runs after the image is written; the activity started gets the file path, a
            // hideTitle flag and the first item's text.
            @Override public void onFinish(String filePath) {
              shareIntent.setAction(Intent.ACTION_SEND);
              String shareText = "#ZERO日记#" + dailyInfo.first.text + getString(R.string.share_text_sort);
              Intent shareIntent = new Intent(ReaderDailyActivity.this, ShareGoActivity.class);
              shareIntent.putExtra("saveOrShareFilePath",shareImagePath);
              shareIntent.putExtra("hideTitle", true);
              shareIntent.putExtra("shareText", dailyInfo.first.text);
              startActivity(shareIntent);
            }
          });
          imagesavetask.execute();
          break;
        default:
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you..." + shareUrl);
          shareIntent.setType("text/plain");
          startActivity(shareIntent);
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the screen with the same slide animations used when it opened.
   */
  @Override public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.app_slide_in_top, R.anim.app_slide_out_top);
  }

  private void showDailyInfo(ReaderDailyInfoModel data) {
    // Reading data.first.text throws when data or its first item is null, sending control to the
    // failure branch; message 501 carries null after network errors and non-200 codes.
    try {
      KLog.i("数据来了" + data.first.text);
    } catch (Exception e2) {
      int[] screenSize = UiUtils.getScreenWidthAndSizeInPx(mActivity);
      // The failure image is 0.642 of the second screen-size entry tall and 0.73 of that wide:
      // 1920 px gives 1232 by 899.
      int height = (int) (0.642 * screenSize[1]);
      int width = (int) (height * 0.73);

      final RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(width, height);
      lr.addRule(RelativeLayout.CENTER_HORIZONTAL);

      mRelativeLayout.setVisibility(View.INVISIBLE);
      mLoadFailed.setVisibility(View.VISIBLE);
      mLoadFailed.setLayoutParams(lr);
      Toast.makeText(mActivity, "数据错误", Toast.LENGTH_SHORT).show();
      return;
    }
    mLoadFailed.setVisibility(View.GONE);
    mRelativeLayout.setVisibility(View.VISIBLE);
    shareUrl = data.first.shareUrl;
    CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_default);

    // A new adapter per load replaces the previous pages, such as after a date change.
    adapter = new DailyPagerAdapter(mActivity, data);

    viewPager.setAdapter(adapter);
    indicator.setViewPager(viewPager);

    viewPager.setCurrentItem(0);

    // Keeps up to three pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(3);
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
        // Darkens by 24 per page: halfway from page 0 to 1 (offset 0.5) gives 98,96,98; fully on
        // page 1 gives 86,84,86.
        mImageView.setBackgroundColor(Color.argb(255, 110 - position * 24 - (int) (24 * positionOffset),
            108 - position * 24 - (int) (24 * positionOffset),
            110 - position * 24 - (int) (24 * positionOffset)));
      }

      @Override public void onPageSelected(int position) {
        // The share action appears only on the first page, the one sharePageUrl captures as an
        // image.
        switch (position) {
          case 0:
            mShareAction.setVisibility(View.VISIBLE);
            break;

          default:

            mShareAction.setVisibility(View.GONE);
            break;
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override protected int provideViewLayoutId() {
    return R.layout.activity_readerdaily;
  }

  @Override protected void initPresenter(Bundle savedInstanceState) {

  }

  /**
   * Stores now in Remember as seconds ("dateTime") and yyyy-MM-dd ("dateStr"), the keys message 16
   * rewrites for a picked date, then draws today's header and requests today's reading.
   */
  @Override protected void init() {
    mLoadFailed.setVisibility(View.GONE);
    mImageView.setBackgroundColor(Color.argb(255, 110, 108, 110));
    long timeStamp = System.currentTimeMillis() / 1000;
    Remember.putString("dateTime", "" + System.currentTimeMillis() / 1000);
    Remember.putString("dateStr", formatDate(new Date(System.currentTimeMillis())));

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    calendar.setTime(new Date(System.currentTimeMillis()));
    updateDate(calendar);

    requestDaily(timeStamp);

    // Every touch event on the back icon, starting with the press, closes the screen and is
    // consumed.
    back.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        onBackPressed();
        return true;
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    overridePendingTransition(R.anim.app_slide_in_top, R.anim.app_slide_out_top);
    super.onCreate(savedInstanceState);
  }

  /**
   * Created with the activity, so it runs on the main thread's looper and touches views there.
   * Message 501 carries a ReaderDailyInfoModel or null; 16 carries the picked Calendar.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 501:
          dailyInfo = (ReaderDailyInfoModel) msg.obj;
          showDailyInfo(dailyInfo);
          break;
        case 16:
          Calendar calendar = (Calendar) msg.obj;
          Remember.putString("dateStr", formatDate(calendar.getTime()));
          // Seconds since the epoch, the same unit requestDaily sends as "time".
          Remember.putString("dateTime", "" + calendar.getTime().getTime() / 1000);
          updateDate(calendar);
          requestDaily(calendar.getTime().getTime() / 1000);
          break;
        default:
          break;
      }
    }
  };

  /** Asks the server for the reading of the day of timeStamp (seconds); the answer goes to the handler as message 501. */
  private void requestDaily(long timeStamp) {
    // tag(this) labels the request with this activity; the time goes as a decimal string of
    // seconds.
    OkGo.post(ApiHelper.getInstance().getUrl("Reader/getReaderDaily"))
        .tag(this)
        .params("time", "" + timeStamp)
        .execute(new JsonCallback<SuperModel<ReaderDailyInfoModel>>() {
          @Override
          public void onSuccess(SuperModel<ReaderDailyInfoModel> model, Call call, Response response) {
            // Any code other than 200 is sent as null, so showDailyInfo treats it like a failed
            // request.
            handler.sendMessage(handler.obtainMessage(501, model.code == 200 ? model.data : null));
          }

          @Override
          public void onError(Call call, Response response, Exception e) {
            super.onError(call, response, e);
            handler.sendMessage(handler.obtainMessage(501, null));
          }
        });
  }

  private static String formatDate(Date date) {
    // Zero-padded year-month-day in the default locale and time zone.
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }

  /**
   * Only a successful result for request 16 is used; the picked date comes as a serialized
   * Calendar under "date" and is passed on as message 16.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }

    if (requestCode == 16) {
      Calendar calendar = (Calendar) data.getSerializableExtra("date");
      KLog.i("更新数据" + calendar.toString());
      handler.sendMessage(handler.obtainMessage(16, calendar));
    }
  }

  private void updateDate(Calendar calendar) {
    updateDateViews(calendar, mImageDay0, mImageDay1, mImageMonth, mImageWeek);
  }

  /**
   * Ordered Monday (0) to Sunday (6); getWeekIconRes maps Calendar's Sunday-first DAY_OF_WEEK
   * values case by case.
   */
  private int[] weekIcons = {
      R.drawable.ic_week_mon,
      R.drawable.ic_week_tues,
      R.drawable.ic_week_wed,
      R.drawable.ic_week_thurs,
      R.drawable.ic_week_fri,
      R.drawable.ic_week_sat,
      R.drawable.ic_week_sun,
  };

  /**
   * A null calendar or an unmatched day falls back to Monday's name.
   */
  private String getWeekdayName(Calendar calendar) {
    if (calendar == null) return "星期一";
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        return "星期一";
      case Calendar.TUESDAY:
        return "星期二";
      case Calendar.WEDNESDAY:
        return "星期三";
      case Calendar.THURSDAY:
        return "星期四";
      case Calendar.FRIDAY:
        return "星期五";
      case Calendar.SATURDAY:
        return "星期六";
      case Calendar.SUNDAY:
        return "星期日";
      default:
        break;
    }

    return "星期一";
  }

  /**
   * A null calendar or an unmatched day falls back to Monday's icon.
   */
  private int getWeekIconRes(Calendar calendar) {
    if (calendar == null) return weekIcons[0];
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        return weekIcons[0];
      case Calendar.TUESDAY:
        return (weekIcons[1]);
      case Calendar.WEDNESDAY:
        return (weekIcons[2]);
      case Calendar.THURSDAY:
        return (weekIcons[3]);
      case Calendar.FRIDAY:
        return (weekIcons[4]);
      case Calendar.SATURDAY:
        return (weekIcons[5]);
      case Calendar.SUNDAY:
        return (weekIcons[6]);
      default:
        break;
    }

    return (weekIcons[0]);
  }

  /**
   * Thirteen entries whose first two are alike, so a month number 1 to 12 indexes its own icon,
   * such as 3 giving ic_month_3.
   */
  int[] monthIcons = {
      R.drawable.ic_month_1,
      R.drawable.ic_month_1,
      R.drawable.ic_month_2,
      R.drawable.ic_month_3,
      R.drawable.ic_month_4,
      R.drawable.ic_month_5,
      R.drawable.ic_month_6,
      R.drawable.ic_month_7,
      R.drawable.ic_month_8,
      R.drawable.ic_month_9,
      R.drawable.ic_month_10,
      R.drawable.ic_month_11,
      R.drawable.ic_month_12,
  };

  /**
   * Each index is the digit its icon shows.
   */
  int[] digitIcons = {
      R.drawable.ic_num_0,
      R.drawable.ic_num_1,
      R.drawable.ic_num_2,
      R.drawable.ic_num_3,
      R.drawable.ic_num_4,
      R.drawable.ic_num_5,
      R.drawable.ic_num_6,
      R.drawable.ic_num_7,
      R.drawable.ic_num_8,
      R.drawable.ic_num_9,
  };

  /**
   * Reads month and day from an MM-dd string: "07-05" gives month 7, tens digit 0 with iv1 hidden
   * and units digit 5; "12-25" gives month 12 with digits 2 and 5.
   */
  private void updateDateViews(Calendar calendar, ImageView iv1, ImageView iv2, ImageView iv3,
      ImageView iv4) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    String format = sdf.format(calendar.getTime());
    String[] strings = format.split("-");
    int stringMonth = Integer.valueOf(strings[0]);
    iv3.setImageResource(monthIcons[stringMonth]);

    int strings1 = Integer.valueOf(strings[1].substring(0, 1));
    // Hides the tens place for days 1 to 9 so only one digit shows.
    iv1.setVisibility(strings1 == 0 ? View.GONE : View.VISIBLE);
    iv1.setImageResource(digitIcons[strings1]);

    int strings2 = Integer.valueOf(strings[1].substring(1, 2));
    iv2.setImageResource(digitIcons[strings2]);

    iv4.setImageResource(getWeekIconRes(calendar));

    KLog.i(format + "   " + stringMonth + "   " + strings1 + "  " + strings2);
  }
}
