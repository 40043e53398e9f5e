package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * A page of the editor's pager. onShow() runs when the main menu switches to the page.
 */
public abstract class BaseEditFragment extends Fragment {
    protected EditImageActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditImageActivity) context;
    }

    public void onShow() {
    }

    /**
     * Makes this page's tool the one the apply control serves, and shows the bar.
     */
    protected void showTool(int page) {
        activity.mode = page;
        activity.bottomBar.getMenuLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the tool without applying: the picture shows as it was and the main menu comes back.
     */
    protected void backToMain() {
        activity.mode = 0;
        activity.mainImage.setImageBitmap(EditImageActivity.mainBitmap);
        activity.viewPager.setCurrentItem(0);
    }
}
