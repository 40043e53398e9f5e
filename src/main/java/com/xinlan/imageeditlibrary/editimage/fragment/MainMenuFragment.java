/*
 * Main edit menu with four buttons. Each button moves the hosting activity's view pager to a fixed
 * page and calls onShow on the fragment the activity holds for that page.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xinlan.imageeditlibrary.R;

/**
 * 美化功能界面fragment,包括贴图、美颜、滤镜、文字等子功能
 */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {

	public static final String TAG = "com.xinlan.imageeditlibrary.editimage.b.f";

	private View rootView;
	private Button stickersButton;
	private Button beautyButton;
	private Button filterButton;
	private Button textButton;

	/**
	 * Only inflates the layout here; the buttons are wired in onActivityCreated, when rootView
	 * exists and the activity is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_edit_image_main_menu, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		stickersButton = (Button) rootView.findViewById(R.id.btn_stickers);
		beautyButton = (Button) rootView.findViewById(R.id.btn_beauty);
		filterButton = (Button) rootView.findViewById(R.id.btn_filter);
		textButton = (Button) rootView.findViewById(R.id.btn_text);

		stickersButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		beautyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in onActivityCreated.
		if (v == stickersButton) {
			openStickers();
		} else if (v == filterButton) {
			openFilter();
		} else if (v == textButton) {
			openText();
		} else if (v == beautyButton) {
			openBeauty();
		}
	}

	/**
	 * The page index and the fragment told to show are paired by hand in each open method (1, 2, 5
	 * and 7), so a change to one needs the other changed too.
	 */
	private void openStickers() {
		activity.viewPager.setCurrentItem(1);
		activity.stickerFragment.onShow();
	}

	private void openFilter() {
		activity.viewPager.setCurrentItem(2);
		activity.filterFragment.onShow();
	}

	private void openText() {
		activity.viewPager.setCurrentItem(5);
		activity.textFragment.onShow();
	}
	private void openBeauty() {
		activity.viewPager.setCurrentItem(7);
		activity.beautyFragment.onShow();
	}

	/**
	 * Creates the fragment with no arguments bundle; all state comes from the layout and the
	 * activity.
	 */
	public static MainMenuFragment newInstance() {
		MainMenuFragment fragment = new MainMenuFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
