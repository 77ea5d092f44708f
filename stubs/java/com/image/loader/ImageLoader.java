package com.image.loader;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the image loading library: hands every request on to Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageRequests forActivity(Activity activity) {
        return new ImageRequests(Glide.with(activity));
    }

    public static ImageRequests forContext(Context context) {
        return new ImageRequests(Glide.with(context));
    }
}
