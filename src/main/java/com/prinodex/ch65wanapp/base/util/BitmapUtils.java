/*
 * Image helpers: loadImage passes URLs to Universal Image Loader with one shared option set,
 * isIntentAvailable checks for an activity that can take an intent, and getImageFile decodes a
 * content Uri in two passes. The first pass reads only the picture's size; the second decodes at a
 * power-of-two reduction and then scales exactly.
 */
package com.prinodex.ch65wanapp.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prinodex.ch65wanapp.R;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Built on the first loadImage call and shared by every later call; all three placeholder
     * states show ic_default.
     */
    private static DisplayImageOptions options;

    public static void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default)
                    .showImageForEmptyUri(R.drawable.ic_default)
                    .showImageOnFail(R.drawable.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity could launch.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * The picture chosen in the gallery's answer, or null.
     */
    public static Uri getPhotoResultUriForPicture(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        return data.getData();
    }

    /**
     * Decodes the picture scaled down so that its longest side is at most maxSide.
     */
    public static Bitmap getImageFile(Uri uri, Context context, int maxSide) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode fills outWidth and outHeight without allocating
        // pixels; the stream is then spent, so a second one is opened below.
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        int longest = Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while halving once more still leaves at least maxSide: for a
        // 4000x3000 picture and maxSide 1024, 4000/2 = 2000 gives 2, then 4000/4 = 1000 stops, so
        // it decodes about 2000x1500.
        while (longest / (opts.inSampleSize * 2) >= maxSide) {
            opts.inSampleSize *= 2;
        }
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The sampled picture is usually still too big; continuing the example, 2000x1500 scales
        // to 2000*1024/2000 = 1024 by 1500*1024/2000 = 768, and the larger copy is recycled.
        if (side > maxSide) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
                    bitmap.getHeight() * maxSide / side, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }
}
