/*
 * Wraps Glide loads for image views. The short overload uses ic_default both while loading and on
 * failure, and displayAsGif decodes the url as an animated image.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.cybelia.star.R;

/**
 * Loads images into views through Glide; a null url shows the default picture.
 */
public class GlideDisplayUtils {

    public static void display(Context context, ImageView imageView, String url) {
        display(context, imageView, url, R.drawable.ic_default, R.drawable.ic_default);
    }

    public static void display(Context context, ImageView imageView, String url, int defaultRes, int loadingRes) {
        // dontAnimate turns off Glide's cross-fade, so the loaded image replaces the placeholder
        // at once.
        Glide.with(context).load(url).dontAnimate().placeholder(loadingRes).error(defaultRes).into(imageView);
    }

    public static void displayAsGif(Context context, ImageView imageView, String url, int defaultRes, int loadingRes) {
        Glide.with(context).load(url).asGif().placeholder(loadingRes).error(defaultRes).into(imageView);
    }
}
