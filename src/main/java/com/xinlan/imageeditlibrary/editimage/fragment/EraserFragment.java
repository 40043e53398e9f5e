package com.xinlan.imageeditlibrary.editimage.fragment;

import android.support.v4.app.Fragment;

import com.xinlan.imageeditlibrary.editimage.EditFragmentListener;

// SKELETON: to be written (issue 5)
public class EraserFragment extends Fragment {
    private static EditFragmentListener listener;

    public static void setEditFragmentListener(EditFragmentListener editFragmentListener) {
        listener = editFragmentListener;
    }
}
