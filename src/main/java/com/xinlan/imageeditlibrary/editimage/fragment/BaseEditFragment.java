package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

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
}
