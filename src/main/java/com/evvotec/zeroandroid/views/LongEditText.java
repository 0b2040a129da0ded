package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.model.DViewItem;
import com.evvotec.zeroandroid.imp.OnLongTextChangeListener;
import com.evvotec.zeroandroid.utils.EncryptionUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LongEditText extends EditText {

	//加载图片
	private static final int LOADIMAGEFROMFILE = 135;

	//最大高度
	private static final int MAXHEIGHT = 2047;

	//换行
	private boolean newline = true;

	private ArrayList<DViewItem> mViewItems;

	private Context context;

	//大小数值
	private int layoutWidth;

	private OnLongTextChangeListener mOnLongTextChangeListener;

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the view, so
	 * the downloaded path is inserted on that thread.
	 */
	private Handler mixHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADIMAGEFROMFILE:
				setRestoreFilePath(String.valueOf(msg.obj));
				break;

			default:
				break;
			}

		}
	};

	public void setoOnLongTextChangeListener(OnLongTextChangeListener onLongTextChangeListener) {
		this.mOnLongTextChangeListener = onLongTextChangeListener;
	}

	public LongEditText(Context context) {
		super(context);
		init(context);
	}

	public LongEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public LongEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 初始化获得den
	 *
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		mViewItems = new ArrayList<>();

		// Screen width minus 74 dp of side margins; for example a 1080 px screen at density 3
		// gives 1080 - 222 = 858 px.
		layoutWidth = UiUtils.getScreenWidth(context) - UiUtils.dip2px(context, 37 * 2);

	}

	/**
	 * 设置图片(网络图片)
	 *
	 * @param imageUrl
	 */
	public boolean setImageUrl(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			return false;
		}
		// The file is saved in the notes directory under the MD5 of the URL. true means the
		// request was started, not that the image has been inserted.
		OkGo.get(imageUrl)//
				.tag(this)//
				.execute(new FileCallback(FileUtils.getFilePath(Constants.NOTES_DIR_NAME), EncryptionUtils.GetMD5Code(imageUrl)) {
					@Override
					public void onSuccess(File file, Call call, Response response) {
						mixHandler.sendMessage(mixHandler.obtainMessage(LOADIMAGEFROMFILE, file.getAbsolutePath()));
					}
					@Override
					public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
					}
				});
		return true;
	}

	/**
	 * 设置图片(本地图片)
	 *
	 * @param restoreFilePath
	 */
	public void setRestoreFilePath(String restoreFilePath) {
		// 获取原本的宽和高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(restoreFilePath, options);

		int loadImageHeight = options.outHeight;
		int loadImageWidth = options.outWidth;

		// 计算原本的宽高   和最大高度进行比对
		// 获取原有宽度  设置计算后的宽度，确定按照原有宽高设置
		// 现有宽度乘等比放大宽度
		// 原有高度乘等比放大宽度
		if (loadImageWidth < layoutWidth) {

			// Scales the height by the same ratio as the width. Example: layoutWidth 858 and a
			// 429x600 image give 858*600/429 = 1200; a 2000x6000 image gives 2574, which is capped
			// to 2047. Both branches end up at layoutWidth and the smaller of this height and
			// MAXHEIGHT.
			int firstHeight = layoutWidth * loadImageHeight / loadImageWidth;
			if (firstHeight > MAXHEIGHT) {
				setBitmap(restoreFilePath, layoutWidth, MAXHEIGHT);
			} else {
				setBitmap(restoreFilePath, layoutWidth, firstHeight);
			} 
			KLog.e("小图" + layoutWidth + "高" + firstHeight);
		} else {

			//等比缩放后的高
			int firstHeight = layoutWidth * loadImageHeight / loadImageWidth;

			if (firstHeight < MAXHEIGHT) {
				setBitmap(restoreFilePath, layoutWidth, firstHeight);
			} else {
				setBitmap(restoreFilePath, layoutWidth, MAXHEIGHT);
			}

			KLog.e("大图" + layoutWidth + "高" + firstHeight + "loadImageHeight" + loadImageHeight + "loadImageWidth"
					+ loadImageWidth);
		}
	}

	private void setBitmap(String restoreFilePath, int w, int h) {

		// The text keeps the file path, so getType can find images again from the plain string.
		String pathTag = "zeronotefile://" + restoreFilePath + "zeronote";

		SpannableString spanString = new SpannableString(pathTag);
		// The span covers the whole marker, so its characters are drawn as the picture.
		ImageSpan imgSpan = new ImageSpan(context, decodeSampledBitmapFromFile(restoreFilePath, w, h));

		spanString.setSpan(imgSpan, 0, pathTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Set by resetImage: the image replaces the deleted range at the saved offset instead of
		// going at the cursor, and the flag is cleared after one use.
		if (resetImage) {
			insertIntoEditText(spanString, start);
			resetImage = false;
		} else {
			insertIntoEditText(spanString, getSelectionStart());
		}

		KLog.e("ff==" + pathTag);
	}

	public void restoreViews(String string) {
		restoreViews(getType(string));
	}

	/**
	 * 用在草稿保存  String 切割 remove(位置)
	 * @param string  原有数据
	 */
	public List<DViewItem> getType (String string) {
		mViewItems = new ArrayList<>();
		DViewItem viewItem;
		String[] strs = string.split("zeronote");
		for (String s : strs) {
			// /storage/emulated/0/DCIM/IMG_20170425_163019_948.jpg
			if (s.length() > 20) {
					if (s.substring(0, 7).equals("file://")) {
						viewItem = new DViewItem("M", s);
						mViewItems.add(viewItem);
					} else  {
						viewItem = new DViewItem("E", s);
						mViewItems.add(viewItem);
					}
			} else {
				viewItem = new DViewItem("E", s);
				mViewItems.add(viewItem);
			}
		}
		return mViewItems;
	}

	/**
	 * Same split as getType(String) but on the current text; both replace the mViewItems field.
	 */
	public List<DViewItem> getType () {
		mViewItems = new ArrayList<>();
		String string = getText().toString();
		DViewItem viewItem;
		String[] strs = string.split("zeronote");
		for (String s : strs) {
			// /storage/emulated/0/DCIM/IMG_20170425_163019_948.jpg
			if (s.length() > 20) {
				if (s.substring(0, 7).equals("file://")) {
					viewItem = new DViewItem("M", s);
					mViewItems.add(viewItem);
				} else  {
					viewItem = new DViewItem("E", s);
					mViewItems.add(viewItem);
				}
			} else {
				viewItem = new DViewItem("E", s);
				mViewItems.add(viewItem);
			}
		}
		return mViewItems;
	}

	/**
	 * 还原具有图片的文本
	 *
	 * @param viewList
	 */
	public void restoreViews(List<DViewItem> viewList) {
		DViewItem vItem;
		// With newline off, images are inserted inline with no padding lines, so restored content
		// keeps its saved layout. Images load synchronously here, so the flag covers all of them
		// before being set back to true.
		newline = false;
		for (int c = 0; c < viewList.size(); c++) {
			vItem = viewList.get(c);
			if (vItem.getType().equals("M")) {
				setRestoreFilePath(vItem.getStr().substring(7,vItem.getStr().length()));
			} else if (vItem.getType().equals("E")) {
				append(vItem.getStr());
			}
		}
		newline = true;
	}

	/**
	 * 将字符串和图片加到EditText指定位置
	 *
	 * @param ss
	 * @param index
	 */
	private void insertIntoEditText(SpannableString ss, int index) {

		Editable et = getText();
		// Inserts "\n", the image, then "\n\n". Example: index 5 and a marker of length L put the
		// newline at 5, the image at 6, newlines at 6+L and 7+L, and the cursor at L+8, which is
		// L+index+3.
		if (newline) {
			SpannableString n1 = new SpannableString("\n");
			et.insert(index, n1);
			et.insert(index + 1, ss);   //图片在指定位置陷入
			et.insert(ss.length() + index + 1, n1);
			et.insert(ss.length() + index + 2, n1);
			setText(et);
			setSelection(ss.length() + index + 3);
		} else {
			et.insert(index, ss);
			setText(et);
			setSelection(ss.length() + index);
		}

		// The listener is told after every insertion, including each image during restoreViews.
		if (mOnLongTextChangeListener != null) {
			mOnLongTextChangeListener.addImageSpan();
		}

	}

	// 根据长宽进行压缩
	public static Bitmap decodeSampledBitmapFromFile(String res, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(res, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		Bitmap showBitmap = BitmapFactory.decodeFile(res, options);
		if (showBitmap == null) {
			return null;
		}
		// The decoded, subsampled bitmap is then stretched to exactly reqWidth x reqHeight.
		return resizeImage(showBitmap, reqWidth, reqHeight);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;
		// Width and height are scaled independently, so a capped height changes the aspect ratio:
		// an 858x2574 target capped to 858x2047 is squashed vertically.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the factor while half of either side still exceeds the target. Example:
		// 4000x3000 to 858x643 gives halves 2000x1500; 1 becomes 2, then 4, and stops at 500x375.
		// The image decodes at about 1000x750 before resizeImage.
		if (height >= reqHeight || width >= reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
				KLog.e("缩小的倍数：：：：" + inSampleSize);
			}
		}
		KLog.e("99999缩小的倍数：：：：" + inSampleSize);
		return inSampleSize;
	}

	private boolean resetImage = false;
	private int start;

	/**
	 * Deletes [start, end), then inserts the new image at start. newline padding still applies if
	 * it is on.
	 */
	public void resetImage(String imagePath, int start, int end) {
		this.start = start;
		getText().delete(start, end);
		KLog.e("重置图片" + imagePath);
		resetImage = true;
		setRestoreFilePath(imagePath);
	}
}
