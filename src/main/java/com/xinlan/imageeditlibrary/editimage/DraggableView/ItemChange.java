/*
 * Bundles an item, a matrix and an action kind into one record; the constructor keeps the matrix
 * by reference rather than copying it.
 */
package com.xinlan.imageeditlibrary.editimage.DraggableView;

import android.graphics.Matrix;

public class ItemChange {


    DraggableItem item;
    Matrix matrix;
    ActionType type;

    public enum ActionType {
        NEW,
        ADD,
        DELETE
    }

    public ItemChange(DraggableItem item, Matrix matrix, ActionType type) {
        this.item = item;
        this.matrix = matrix;
        this.type = type;
    }

}
