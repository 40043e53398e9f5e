package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

public class ImageZoomConfig {
    public enum DisplayType {
        /**
         * The whole image, scaled to fit the view and centred in it.
         */
        FIT_TO_SCREEN
    }
}
