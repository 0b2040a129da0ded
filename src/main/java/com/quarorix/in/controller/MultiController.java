/*
 * Groups three sub-controllers for photo upload, phbook cover and album, created together in the
 * constructor and exposed through getters. PageCallback and PageView declare no members, and
 * buildState returns an empty PageView.
 */
package com.quarorix.in.controller;

public class MultiController extends MultiViewController<MultiController.PageCallback, MultiController.PageView> {

	private UploadPhotoController inputController;
	private PhbookCoverController pageController;
	private AlbumController albumController;

	public interface PageCallback extends ViewCallback<PageView> {

	}

	public interface PageView {

	}

	public MultiController() {
		inputController = new UploadPhotoController();
		pageController = new PhbookCoverController();
		albumController = new AlbumController();
	}

	@Override
	protected PageView buildState(PageCallback viewCallback) {
		return new PageView() {

		};
	}

	@Override
	protected void onResume() {
		// The base resume runs first, then the three children in a fixed order.
		super.onResume();
		inputController.resume();
		pageController.resume();
		albumController.resume();
	}

	public UploadPhotoController getInputController() {
		return inputController;
	}

	public PhbookCoverController getPageController() {
		return pageController;
	}

	public AlbumController getAlbumController() {
		return albumController;
	}
}
