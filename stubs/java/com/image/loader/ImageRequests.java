package com.image.loader;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Stand-in for the image loading library's requests: Glide's, with resize for Glide's override.
 */
public final class ImageRequests {

    private final RequestManager glide;

    ImageRequests(RequestManager glide) {
        this.glide = glide;
    }

    public Request load(File file) {
        return new Request(glide.load(file));
    }

    public Request load(String url) {
        return new Request(glide.load(url));
    }

    public static final class Request {

        private final DrawableRequestBuilder<?> builder;

        Request(DrawableRequestBuilder<?> builder) {
            this.builder = builder;
        }

        /** Glide's request at w by h pixels; its into(ImageView) shows it. */
        public DrawableRequestBuilder<?> resize(int width, int height) {
            return builder.override(width, height);
        }
    }
}
