/*
 * Presenter that turns the gallery items chosen for a framed-picture product into list entries,
 * keeps the frame models whose count equals the number of items, and shows a selected model once
 * its cover and indicator images are in the loader's cache. loadModel runs a background
 * ComposeTask that renders the items through GalleryUtils into one upload image, reusing the last
 * output when UploadCache reports nothing changed. On the UI thread the task captures the
 * on-screen container as a cover image and starts UploadLomoActivity with both items. The methods
 * share items, the lazily filtered models list, selectedIndex and one UploadCache; onItemsChanged
 * must supply items before anything is shown.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.UploadLomoActivity;
import com.quarorix.in.b.FramedPictureConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.entity.FPModel;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.GalleryUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.FramedPictureContentAdapter.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageComposer extends FPContract.FPPresenter {

	private FPContract.FPView view;
	private ArrayList<ContentItem> items;
	private ArrayList<FPModel> models;
	private QuarorixInImageLoader imageLoader;
	private int selectedIndex;

	/**
	 * One cache lives as long as the presenter, so every upload intent carries the same two item
	 * objects, and each fresh composition saves to the same file names.
	 */
	private UploadCache cache = new UploadCache();

	@Override
	protected FPContract.FPState buildState(FPContract.FPView viewCallback) {
		// createCallback returns null here, so the built state is null unless a subclass overrides
		// createCallback.
		return createCallback(viewCallback);
	}

	@Override
	protected void onViewAttached(FPContract.FPView viewCallback) {
		bindView(viewCallback);
	}

	@Override
	public void onItemsChanged(ArrayList<QuarorixGalleryItem> items) {
		ArrayList<ContentItem> newItems = new ArrayList<ContentItem>();
		List<QuarorixGalleryItem> galleryItems = new ArrayList<QuarorixGalleryItem>();
		ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();

		// When the product is a framed-picture config, stored images with the same image id
		// replace incoming items after taking their extra number; otherwise galleryItems stays an
		// empty list and each incoming item is wrapped as is.
		if (config != null && config instanceof FramedPictureConfig) {
			FramedPictureConfig fpConfig = (FramedPictureConfig) config;
			galleryItems = fpConfig.getImages();
		}

		for (QuarorixGalleryItem item : items) {

			// getImages may return null, in which case no replacement is tried.
			if(galleryItems != null) {
				// edit existing items

				for (QuarorixGalleryItem newItem : galleryItems) {
					if (newItem.getImgId() != null && newItem.getImgId().equals(item.getImgId())) {
						//update item's extra num
						newItem.setExtraNum(item.getExtraNum());
						// If several stored images share the id, the last one in the list wins.
						item = newItem;
					}
				}
			}
			newItems.add(new ContentItem(item));
		}
		this.items = newItems;
		// Without an active view the items are kept and shown later by bindView.
		if (hasView()) {
			refreshView();
		}
	}

	public boolean hasView() {
		return view != null && view.isActive();
	}

	/**
	 * The base attach hook runs before the view is stored; the refresh waits until onItemsChanged
	 * has supplied items.
	 */
	protected void bindView(FPContract.FPView view) {
		super.onViewAttached(view);
		this.view = view;
		if (items != null) {
			refreshView();
		}
	}

	private void refreshView() {
		view.showItems(items);
		// filterModels fills models once and reuses it, so a later call with another count still
		// returns the first list.
		if (filterModels(items.size()) != null) {
			view.showModels(models);
		}
		selectItem(0);
	}

	/**
	 * Example: with three items and config models of counts 2, 3 and 3, models holds the two
	 * count-3 entries. It stays null when the product is not a framed-picture config or has no
	 * models, and refreshView then skips showModels.
	 */
	public ArrayList<FPModel> filterModels(int itemCount) {
		if (models == null) {
			FramedPictureConfig config = null;
			ProductConfig productConfig = QuarorixInApplication.getInstance().getCurrentProduct();
			if (productConfig != null && productConfig instanceof FramedPictureConfig) {
				config = (FramedPictureConfig) productConfig;
			}
			if (config != null && config.getModels() != null) {
				models = new ArrayList<>();
				for (FPModel model : config.getModels()) {
					if (model.getCount() == itemCount) {
						models.add(model);
					}
				}
			}
		}
		return models;
	}

	@Override
	public void selectItem(final int position) {
		if (!hasView()) {
			return;
		}

		// The loader is fetched from the view's context on the first selection and reused
		// afterwards.
		if (imageLoader == null) {
			imageLoader = QuarorixInImageLoader.getInstance(view.getContext());
		}
		boolean modelLoading = false;
		boolean indicatorLoading = false;
		// pending holds the image ids still loading; the listener shares it, so only the callback
		// that empties it applies the selection.
		final List<String> pending = new ArrayList<>();

		QuarorixInImageLoader.ImageListener listener = new QuarorixInImageLoader.ImageListener() {

			@Override
			public void onLoaded(Object mBmp, String imgId) {
				// Each finished load removes its id; only when none remain does the view stop
				// loading, record position as selected and show that model.
				pending.remove(imgId);
				if (hasView() && pending.isEmpty()) {
					view.hideLoading();
					selectedIndex = position;
					if (models != null && models.size() > selectedIndex) {
						view.showModel(models.get(selectedIndex));
						view.showProgress(position);
					}
				}
			}

			@Override
			public void onError(int error, String imgId) {
				// An error hides the loading indicator but leaves selectedIndex and the shown
				// model unchanged.
				if (hasView() && pending.contains(imgId)) {
					view.hideLoading();
				}
			}

			@Override
			public boolean isStopped() {
				return false;
			}
		};

		// Nothing is selected when models is null or holds no entry at position. refreshView
		// always calls this with 0.
		if (models == null || position < 0 || models.size() <= position) {
			return;
		}
		FPModel model = models.get(position);

		// An image is queued only when getBitmap at size 0 by 0 returns null, meaning it is not
		// already in the loader's cache.
		if (imageLoader.getBitmap(model.getCoverImage(), 0, 0) == null) {
			pending.add(model.getCoverImage());
			modelLoading = true;
			imageLoader.loadImage(model.getCoverImage(), listener, 0, 0);
		}
		if (imageLoader.getBitmap(model.getIndicatorImage(), 0, 0) == null) {
			pending.add(model.getIndicatorImage());
			indicatorLoading = true;
			imageLoader.loadImage(model.getIndicatorImage(), listener, 0, 0);
		}

		// When both images are cached the selection is applied at once, without showing loading.
		if (modelLoading || indicatorLoading) {
			view.showLoading();
		} else {
			selectedIndex = position;
			if (models != null && models.size() > selectedIndex) {
				view.showModel(models.get(selectedIndex));
				view.showProgress(position);
			}
		}
	}

	@Override
	protected void onViewDetached(FPContract.FPView view) {
		super.onViewDetached(view);
		// Clearing the view makes hasView false, so later image callbacks and compose results no
		// longer touch it.
		this.view = null;
	}

	protected FPContract.FPState createCallback(FPContract.FPView view) {
		return null;
	}

	@Override
	public void loadModel(FPModel model) {
		if (!hasView()) {
			return;
		}
		// The task keeps the current view, but its result is delivered only while the presenter
		// still has an active view.
		ComposeTask task = new ComposeTask(view, model);
		TaskRunner.execute(task);
	}

	private class ComposeTask extends AsyncTask<Object, Object, QuarorixGalleryItem> {
		private FPContract.FPView view;
		private FPModel model;
		/**
		 * Set in the background by buildResult and read in deliverResult; AsyncTask runs
		 * onPostExecute after doInBackground returns.
		 */
		private boolean cacheHit = false;

		public ComposeTask(FPContract.FPView view, FPModel model) {
			this.view = view;
			this.model = model;
		}


		/**
		 * Checks the task's own view reference; only onPreExecute uses it, while deliverResult
		 * checks the presenter's view.
		 */
		public boolean hasView() {
			return view != null && view.isActive();
		}

		@Override
		protected void onPreExecute() {
			if (hasView()) {
				view.showLoading();
			}
			super.onPreExecute();
		}

		@Override
		protected QuarorixGalleryItem doInBackground(Object... params) {
			return composeInBackground(params);
		}

		protected QuarorixGalleryItem composeInBackground(Object... params) {
			QuarorixGalleryItem result = null;
			// Any Exception or Error while composing is swallowed and yields null, which
			// deliverResult answers with a toast instead of starting the upload screen.
			try {
				if (model != null) {
					result = buildResult();
				}
			} catch (Exception e) {

			} catch (Error e) {

			}
			return result;
		}

		private QuarorixGalleryItem buildResult() {
			boolean success = false;
			ArrayList<QuarorixGalleryItem> originalResults = new ArrayList<QuarorixGalleryItem>();
			// Reads the presenter's items from the background thread; if items is still null the
			// loop throws and the null result path is taken.
			for (ContentItem item : items) {
				originalResults.add(item.getData());
			}

			// When items and model match the last snapshot and both output files still decode,
			// nothing is rendered again.
			if (cache.matchesSnapshot(originalResults, model)) {
				cacheHit = true;
				success = true;
			} else {
				Bitmap composedBitmap = GalleryUtils.createLayout(originalResults).render();

				// The file is named after the upload item's image id, the same name its file path
				// ends with.
				long ret = BitmapUtils.saveBitmapToDir(composedBitmap,
						LomoFileUtil.getBaseDir(), cache.getUploadItem().getImgId());
				// Only a positive return counts as saved; the snapshot is recorded only then, so a
				// failed save forces a new render next time.
				if (ret > 0) {
					success = true;
					cache.snapshot(originalResults, model);
				}
			}

			QuarorixGalleryItem item = null;
			if (success) {
				item = cache.getUploadItem();
			}
			return item;
		}

		protected void deliverResult(QuarorixGalleryItem result) {
			// A cancelled task or a missing view returns without hiding loading or starting
			// anything.
			if (isCancelled() || !ImageComposer.this.hasView()) {
				return;
			}

			view.hideLoading();

			if (result != null) {
				Bitmap bitmap = BitmapUtils.decodeFile(result.getFilePath());
				view.showImage(bitmap);
			}

			Context context = view.getContext();

			boolean success = false;
			if (result != null) {
				Intent nextIntent = new Intent(context, UploadLomoActivity.class);
				ArrayList<QuarorixGalleryItem> next = new ArrayList<QuarorixGalleryItem>();

				QuarorixGalleryItem coverItem = cache.getCoverItem();

				// On a cache hit the cover file and matrices from the previous run are reused
				// unchanged.
				if (!cacheHit) {
					// Increments element 0 of both items' crop matrices, so each fresh composition
					// hands on matrices that differ from the previous run's.
					cache.advanceCropMatrix();
					try {
						//get current activity
						if(context instanceof Activity) {
							Activity activity = (Activity) context;

							final ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.framed_picture_container);

							String coverImageFilePath = LomoFileUtil.getBaseDir() + File.separator + "coverimage.framedpicture";

							viewGroup.setDrawingCacheEnabled(true);
							viewGroup.buildDrawingCache();

							// The drawing cache is copied into a new bitmap before caching is
							// turned off, so the copy outlives the cache.
							Bitmap bitmap = Bitmap.createBitmap(viewGroup.getDrawingCache());
							viewGroup.setDrawingCacheEnabled(false);

							long ret = BitmapUtils.saveBitmapToDir(bitmap,
									LomoFileUtil.getBaseDir(), "coverimage.framedpicture");
							if (ret > 0) {
								success = true;
								coverItem.setFilePath(coverImageFilePath);
								coverItem.setCropFilePath(coverImageFilePath);

							}
						}
					} catch (Exception e) {

					} catch (Error e) {

					}
					// If the context is not an Activity, the capture threw or the save failed, the
					// cover points at the composed upload file instead.
					if (!success) {
						coverItem.setFilePath(result.getFilePath());
						coverItem.setCropFilePath(result.getFilePath());
					}
				}

				// Both items carry the cover's image id as upload group id, which ties them
				// together on the next screen.
				coverItem.setUploadGroupImgId(coverItem.getImgId());
				result.setUploadGroupImgId(coverItem.getImgId());

				next.add(coverItem);
				next.add(result);

				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					// The current activity's extras are copied first, so the two extras set next
					// override any with the same keys.
					nextIntent.putExtras(activity.getIntent());
				}

				nextIntent.putExtra("selGalleryItems", next);
				nextIntent.putExtra("attrGroupIds", model.getId());

				context.startActivity(nextIntent);
			} else {
				// A null result only shows a toast; no activity is started.
				ActivityUtils.showToastWithIcon(context, "框画合成出错，请手动编辑", false);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(QuarorixGalleryItem result) {
			deliverResult(result);
		}

	}

	/**
	 * Holds the two fixed output items and copies of the inputs and model id of the last
	 * successful composition, so an unchanged request can skip rendering.
	 */
	private static class UploadCache {

		private ArrayList<QuarorixGalleryItem> snapshotItems = new ArrayList<QuarorixGalleryItem>();
		private QuarorixGalleryItem uploadItem;
		private QuarorixGalleryItem coverItem;
		private FPModel snapshotModel = new FPModel();

		/**
		 * The upload item points at a fixed file under the base directory; the cover item gets
		 * file paths only from deliverResult after a fresh composition. Element 0 of both matrices
		 * starts at 0 and is raised by advanceCropMatrix.
		 */
		public UploadCache() {
			uploadItem = new QuarorixGalleryItem();
			String filePath = LomoFileUtil.getBaseDir() + File.separator + "uploadimage.framedpicture";
			uploadItem.setCropFilePath(filePath);
			uploadItem.setFilePath(filePath);
			uploadItem.setImgId("uploadimage.framedpicture");
			float matrix[] = new float[9];
			matrix[0] = 0;
			uploadItem.setLastCropMatrix(matrix);
			uploadItem.setWashNum(1);

			coverItem = new QuarorixGalleryItem();
			coverItem.setImgId("coverimage.framedpicture");
			float myMatrix[] = new float[9];
			myMatrix[0] = 0;
			coverItem.setLastCropMatrix(myMatrix);

			coverItem.setWashNum(1);

			// snapshot model's id is -1, means nothing new
			snapshotModel.setId(-1L);
		}

		public void advanceCropMatrix() {
			coverItem.getLastCropMatrix()[0]++;
			uploadItem.getLastCropMatrix()[0]++;
		}

		/**
		 * snapshot the items which combine a framed picture
		 */
		public void snapshot(ArrayList<QuarorixGalleryItem> items,
							 FPModel model) {
			// A null model stores -1, the same id the constructor sets.
			if (model != null) {
				snapshotModel.setId(model.getId());
			} else {
				snapshotModel.setId(-1L);
			}
			snapshotItems.clear();
			for (QuarorixGalleryItem item : items) {
				// Each copy takes the id, both paths and a copy of the crop matrix array, so later
				// in-place edits to an item's matrix are detected by matchesSnapshot.
				QuarorixGalleryItem snapshot = new QuarorixGalleryItem();
				snapshot.setImgId(item.getImgId());

				snapshot.setCropFilePath(item.getCropFilePath());
				snapshot.setFilePath(item.getFilePath());

				float matrix[] = item.getLastCropMatrix();
				if (matrix == null) {
					snapshot.setLastCropMatrix(null);
				} else {
					snapshot.setLastCropMatrix(Arrays.copyOf(matrix, matrix.length));
				}

				snapshotItems.add(snapshot);
			}
		}

		/**
		 * check whether the framed picture is unchanged since the last snapshot
		 * and its composed files still exist
		 */
		public boolean matchesSnapshot(ArrayList<QuarorixGalleryItem> items, FPModel model) {

			//selected count not equal
			if (items == null || snapshotItems.size() != items.size() || model == null
					|| snapshotModel.getId() != model.getId()) {
				// Example: a snapshot of two items for one model against three items, or against
				// another model id, returns false before any item is compared.
				return false;
			}

			int matchCount = 0;
			for (int i = 0, size = items.size(); i < size; i++) {

				QuarorixGalleryItem item = items.get(i);
				QuarorixGalleryItem snapshot = snapshotItems.get(i);

				// exist different image items
				if (item.getImgId() == null || !item.getImgId().equals(snapshot.getImgId())
						|| !item.getFilePath().equals(snapshot.getFilePath())
						|| (item.getCropFilePath() == null) != (snapshot.getCropFilePath() == null)
						|| (item.getCropFilePath() != null && !item
						.getCropFilePath().equals(snapshot.getCropFilePath()))) {
					return false;
				}

				// exist different images
				if ((item.getLastCropMatrix() == null) != (snapshot
						.getLastCropMatrix() == null)) {
					return false;
				}

				// exist different images
				if (item.getLastCropMatrix() != null) {
					for (int j = 0; j < item.getLastCropMatrix().length; j++) {
						if (item.getLastCropMatrix()[j] != snapshot.getLastCropMatrix()[j]) {
							return false;
						}
					}
				}

				matchCount++;
			}

			// all same
			if (matchCount == items.size()) {
				// Even with all inputs equal, the cache counts only when both output files decode;
				// each bitmap is recycled at once since only its presence matters, and any decode
				// failure counts as missing.
				boolean haveFile = false;

				try {
					Bitmap bitmap = BitmapUtils.decodeFile(uploadItem.getFilePath());
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = BitmapUtils.decodeFile(coverItem.getFilePath());
						if (bitmap != null) {
							bitmap.recycle();
							haveFile = true;
						}
					}
				} catch (Exception e) {

				} catch (Error e) {

				}

				if (haveFile) {
					return true;
				}
			}

			return false;
		}

		public QuarorixGalleryItem getUploadItem() {
			return uploadItem;
		}

		public QuarorixGalleryItem getCoverItem() {
			return coverItem;
		}
	}
}
