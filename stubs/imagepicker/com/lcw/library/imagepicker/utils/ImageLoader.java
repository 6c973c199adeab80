/*
 * Stand-in for the ImagePicker library (not served by any registry here): how the picker's images
 * are loaded, supplied by the app.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
