package com.xinlan.imageeditlibrary.editimage.fragment;

// SKELETON: to be written (issue 6)
public class TextFragment extends BaseEditFragment {
    public void applyText() {
    }
}
