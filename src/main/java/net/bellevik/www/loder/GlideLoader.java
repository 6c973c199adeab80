/*
 * Implements the image picker's loader interface with the generated GlideApp. Grid thumbnails are
 * cropped behind a placeholder, and previews are fitted whole.
 */
package net.bellevik.www.loder;

import android.widget.ImageView;

import com.lcw.library.imagepicker.utils.ImageLoader;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.glide.GlideApp;

/**
 * Loads the image picker's thumbnails and previews with Glide.
 */
public class GlideLoader implements ImageLoader {
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        GlideApp.with(imageView.getContext()).load(imagePath).placeholder(R.drawable.place_image).centerCrop().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        GlideApp.with(imageView.getContext()).load(imagePath).fitCenter().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // No view is at hand here, so the application context is used to reach Glide and free its
        // memory cache.
        GlideApp.get(App.getApp()).clearMemory();
    }
}
