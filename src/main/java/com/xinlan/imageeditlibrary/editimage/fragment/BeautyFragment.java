package com.xinlan.imageeditlibrary.editimage.fragment;

// SKELETON: to be written (issue 6)
public class BeautyFragment extends BaseEditFragment {
    public void applyBeauty() {
    }
}
