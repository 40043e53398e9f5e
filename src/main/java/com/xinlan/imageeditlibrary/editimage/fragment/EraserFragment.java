package com.xinlan.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditFragmentListener;
import com.xinlan.imageeditlibrary.editimage.view.EraseView;

/**
 * Erases the bitmap waiting in StickerFragment.pendingBitmap: a finger stroke over it makes those
 * pixels transparent. Done hands the erased bitmap to the listener and closes the fragment.
 */
public class EraserFragment extends Fragment {
    private static EditFragmentListener listener;

    private EraseView eraseView;

    public static void setEditFragmentListener(EditFragmentListener editFragmentListener) {
        listener = editFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eraser, container, false);
        eraseView = (EraseView) view.findViewById(R.id.erase_view);
        eraseView.setBitmap(StickerFragment.pendingBitmap);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBitmapChanged(eraseView.getBitmap());
                // Undoes the editor's addToBackStack("last"); a host that added the fragment
                // without the back stack keeps it.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
