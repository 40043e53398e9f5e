package com.xinlan.imageeditlibrary.editimage.DraggableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be written (issue 7)
public class FacePlacerDraggableImageView extends ImageView {
    public FacePlacerDraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addItem(DraggableItem item) {
        return 0;
    }

    public void setItem(DraggableItem item, int id) {
    }
}
