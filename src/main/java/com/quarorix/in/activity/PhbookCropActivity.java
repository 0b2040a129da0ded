/*
 * Lets the user crop one photo of a photo-book gallery list and returns the updated item. The list
 * and index come from the launching intent or, after recreation, from the saved state. After the
 * first layout pass the edit area is sized as a square and the photo is decoded in the background.
 * Replace opens the picker, puts the chosen item into the same slot and remembers the old one.
 * Complete saves the crop as a JPEG next to the item's lomo file, records its MD5, deletes the
 * replaced items' files, and finishes with RESULT_OK.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.PhBookEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PhbookCropActivity extends QuarorixInBaseActivity {

    /**
     * Saved in onSaveInstanceState; currentItem is kept equal to galleryList.get(currentIndex),
     * including after a replacement.
     */
    private ArrayList<QuarorixGalleryItem> galleryList;
    private QuarorixGalleryItem currentItem;
    private int currentIndex;

    private View wholeLayout;
    private View middleLayout;
    private PhBookEditView editView;
    
    private View replaceButton;  
    private View completeButton; 
    private View noticeView;		 
    private View cancelButton;    
    
    /**
     * Written by SaveCropTask on its background thread and read in handleCropResult on the main
     * thread once the task has finished.
     */
    private String md5Value;
    private String cropFilePath;
    
	private ProgressDialog loadingDialog;

    /**
     * Items swapped out since this screen opened; their files are deleted only when a crop
     * completes, so backing out keeps them.
     */
    private ArrayList<QuarorixGalleryItem> replacedItems = new ArrayList<QuarorixGalleryItem>();
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("galleryList", galleryList);
        outState.putInt("curIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        System.gc();
        if (savedInstanceState == null) {
            galleryList = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("galleryList");
            currentIndex = getIntent().getIntExtra("curIndex", 0);
        } else {
            galleryList = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("galleryList");
            currentIndex = savedInstanceState.getInt("curIndex", 0);
        }
        
		// currentIndex must lie inside the list, or get throws.
		currentItem = galleryList.get(currentIndex);

        setupLayout();
        ActivityUtils.trackEvent("inpin_imgreview_photobookcontentedit_uv", false);
    }

    private void setupLayout() {
        setContentView(R.layout.lofterin_crop_phbook_layout);
        findViews();
        bindClickListeners();
        
        // Waits for the first pre-draw so wholeLayout has a real height; the listener removes
        // itself so it runs once, and returning false skips this frame so the new layout params
        // are applied before anything is drawn.
        wholeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
                wholeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                layoutEditView();
				return false;
			}
		});
        
        loadingDialog = new ProgressDialog(this, "");
    }

    private void updateNoticeVisibility() {
    	// The notice shows only when both sides are under 1360; for example, 1200 by 1500 hides it
    	// because the height is not under the limit.
    	if (currentItem.getHeight() < 1360 && currentItem.getWidth() < 1360) {
    		noticeView.setVisibility(View.VISIBLE); 
    	} else {
    		noticeView.setVisibility(View.GONE); 
    	}
    }
    
    private void bindClickListeners() {
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The picker gets the whole current list as banned items, plus the item to
            	// replace; its result returns to onActivityResult under request code 0.
            	QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
                Intent intent = new Intent(PhbookCropActivity.this, PickerActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("mode", 1);
                intent.putExtra("banGalleryItems", galleryList);
                intent.putExtra("removeGalleryItem", currentItem);
                startActivityForResult(intent, 0);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is taken on the main thread and saved in the background;
                // handleCropResult closes the dialog.
                loadingDialog.show();
                Bitmap croppedBitmap = editView.getCropBitmap();
                TaskRunner.execute(new SaveCropTask(), croppedBitmap);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        wholeLayout = findViewById(R.id.whole_layout);
        middleLayout = findViewById(R.id.middle_layout); 
        editView = (PhBookEditView) findViewById(R.id.ph_edit_view);
        replaceButton = findViewById(R.id.tv_phbook_replace);
        completeButton = findViewById(R.id.complete_crop); 
        noticeView = findViewById(R.id.tv_notice);
        cancelButton = findViewById(R.id.cancel_crop);
    }

    private void layoutEditView() {
    	int hpadding = DisplayUtils.dpToPx(15f);
    	// The edit area is a square whose side is the screen width minus 15 dp on each side. The
    	// height left after 89 dp and the square is split 70/212 above and 60/212 below; for 424
    	// px left over, the margins are 140 and 120.
    	int wholeWidth = DisplayUtils.getScreenWidth() - hpadding * 2;
    	int wholeHeight = wholeLayout.getHeight() - DisplayUtils.dpToPx(89f) - wholeWidth;
    	
    	int phbH = wholeWidth;
    	int phbW = wholeWidth;

		int marginTop = (int) (wholeHeight * 70 / 212.0f);
        int marginBottom = (int) (wholeHeight * 60 / 212.0f);
		Log.d("tag", "cropActivity Layout:"+wholeWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(phbW, phbH);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title);
        layoutParams.setMargins(hpadding, marginTop, hpadding, marginBottom);
        middleLayout.setLayoutParams(layoutParams);
        // Loading starts only after the edit area has its size.
        TaskRunner.execute(new LoadBitmapTask(), currentItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	// A new photo must not inherit the old crop matrix, and the old crop and lomo files
        	// are deleted only once the crop is completed.
        	editView.setLastCropMatrix(null);
        	
            replacedItems.add(currentItem);
            // The new item takes the old item's index, so the list keeps its order.
            currentItem = (QuarorixGalleryItem) data.getSerializableExtra("changeGalleryItem");
        	galleryList.remove(currentIndex);
        	galleryList.add(currentIndex, currentItem);
            TaskRunner.execute(new LoadBitmapTask(), currentItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class LoadBitmapTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
        
        @Override
        protected void onPostExecute(Object result) {
        	handleLoadedBitmap((Bitmap) result);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadScaledBitmap(params);
        }
        
        protected Bitmap loadScaledBitmap(Object... params) {
			QuarorixGalleryItem item = (QuarorixGalleryItem) params[0];
			String path = item.getFilePath();
			// A path beginning with "http" is replaced by the item's lomo path before decoding.
			if (path.startsWith("http")) {
				path = item.getLomoPath();
			}
			Bitmap b = BitmapUtils.decodeScaled(path, 1500);
			// A failed decode yields null, which handleLoadedBitmap turns into an error toast.
			if (b == null || b.isRecycled()) {
				return null;
			}
			// Rotates by the stored orientation in degrees, so with 90 a 1500 by 1000 bitmap
			// becomes 1000 by 1500; the unrotated copy is recycled.
			if (item.getOrientation() != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(item.getOrientation());
				Bitmap oriented = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				b.recycle();
				b = oriented;
			}
			return b;
		}
        
        protected void handleLoadedBitmap(Bitmap result) {
            super.onPostExecute(result);
            loadingDialog.cancel();
			if (result == null || result.isRecycled()) {
				ActivityUtils.showToastWithIcon(PhbookCropActivity.this, "图片加载失败", false);
			} else {
				// A stored crop matrix is applied before the bitmap, so the earlier framing is
				// restored.
				if(currentItem.getLastCropMatrix() != null){
					editView.setLastCropMatrix(currentItem.getLastCropMatrix());
				}
				editView.setEditBitmap(result);
				editView.setBorderenable(true);
				updateNoticeVisibility();
			}
        }
    }

    private class SaveCropTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
        	return cropAndSave(params);
        }
        
        @Override
		protected void onPostExecute(Object result) {
        	handleCropResult((Boolean)result);        			
        }

		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
		}

		protected Boolean cropAndSave(Object... params) {
			Bitmap bitmap = (Bitmap) params[0];
			// Returning false leaves the screen open with the dialog closed and no result set.
			if (bitmap == null || bitmap.isRecycled()) {
				return false;
			}
			// The crop file sits beside the lomo file, with ".crop" appended to its path.
			cropFilePath = currentItem.getLomoPath() + ".crop";
			LomoFileUtil.ensureBaseDir();
			BitmapUtils.saveJpeg(bitmap, cropFilePath);
			bitmap.recycle();
			System.gc();
			File file = new File(cropFilePath);
			// md5Value is updated only when the file exists; otherwise it keeps its previous
			// value.
			if (file.exists()) {
				md5Value = Md5Utils.fileMd5(file);
			}
			Log.d(TAG, "lomo files after crop: " + Arrays.toString(LomoFileUtil.listFiles(LomoFileUtil.getBaseDir())));
			return true;
		}
		
		protected void handleCropResult(Boolean result) {
			super.onPostExecute(result);
			loadingDialog.cancel();
			if (result) {
		        Intent intent = new Intent();
				// Old files are removed only now, after the new crop has been saved.
				for (QuarorixGalleryItem replaced : replacedItems) {
					LomoFileUtil.removeTree(replaced.getCropFilePath());
					LomoFileUtil.removeTree(replaced.getLomoPath());
				}
				replacedItems.clear();
				// The matrix is stored with the item, so opening it again restores this framing.
				currentItem.setLastCropMatrix(editView.getImageViewMatrixValues());
				currentItem.setCropFilePath(cropFilePath);	
				currentItem.setMd5(md5Value);	
				intent.putExtra("galleryItem", currentItem);
				editView.release();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
    }
}
