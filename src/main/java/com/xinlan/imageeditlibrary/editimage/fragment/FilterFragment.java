package com.xinlan.imageeditlibrary.editimage.fragment;

// SKELETON: to be written (issue 6)
public class FilterFragment extends BaseEditFragment {
    public void applyFilter() {
    }
}
