/*
 * Holds one draggable bitmap together with its transform matrices, a position index, and selection
 * and lock flags, all read and written through plain accessors.
 */
package com.xinlan.imageeditlibrary.editimage.DraggableView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class DraggableItem {

    public Bitmap bitmap;

    /**
     * Starts at -1 until setIndex assigns a position.
     */
    private int index = -1;

    private Matrix baseMatrix;
    private Matrix currentMatrix = null;
    private Matrix savedMatrix = null;

    private boolean selected;
    private boolean locked;

    public DraggableItem(Bitmap b) {
        bitmap = b;
        locked = false;
    }

    /**
     * Stores a copy of the given matrix, so later edits to the caller's matrix do not move this
     * item.
     */
    public void setCurrentMatrix(Matrix matrix) {
        currentMatrix = null;
        currentMatrix = new Matrix(matrix);
    }

    /**
     * Follows the same copying rule as setCurrentMatrix, but keeps its copy apart from the current
     * matrix.
     */
    public void setSavedMatrix(Matrix matrix) {
        savedMatrix = null;
        savedMatrix = new Matrix(matrix);
    }

    public Matrix getCurrentMatrix(){
        return currentMatrix;
    }

    public void setIndex(int value){
        index = value;
    }

    public void setSelected(boolean s){
        selected = s;
    }

    public Matrix getSavedMatrix(){
        return savedMatrix;
    }

    public void lock(){
        locked = true;
    }

    public void unlock(){
        locked = false;
    }

    public boolean isSelected(){
        return selected;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    public int getIndex(){
        return index;
    }
}
