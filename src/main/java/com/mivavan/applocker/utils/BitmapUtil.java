/*
 * Static helpers that turn bitmaps into PNG bytes and back, load them from resources and assets,
 * and scale them down to fit a box. The decoders return null instead of throwing when the input is
 * absent or cannot be read.
 */
package com.mivavan.applocker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    public static String ASSET_ICON_FOLDER = "icons";

    /**
     * Null or empty input yields null, and any Throwable raised while decoding is swallowed and
     * also yields null.
     */
    public static Bitmap fromByte(byte[] dat) {
        if (dat == null || dat.length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(dat, 0, dat.length);
        } catch (Throwable e) {
        }

        return null;
    }

    public static byte[] toByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    /**
     * Keeps the aspect ratio by dividing both sides by the larger of the two shrink factors. src
     * is returned as is only when it is strictly smaller than both limits. Example: 200x100 into
     * 50x50 gives factors 4 and 2, so the factor is 4 and the result is 50x25.
     */
    public static Bitmap resizeBitmap(Bitmap src, float maxWidth, float maxHeight) {
        if (maxWidth > src.getWidth() && maxHeight > src.getHeight()) {
            return src;
        }
        float factorWidth = (float) src.getWidth() / maxWidth;
        float factorHeight = (float) src.getHeight() / maxHeight;
        float factor = (factorHeight > factorWidth) ? factorHeight : factorWidth;
        int resizeWidth = (int) (src.getWidth() / factor);
        int resizeHeight = (int) (src.getHeight() / factor);

        return Bitmap.createScaledBitmap(src, resizeWidth, resizeHeight, false);
    }

    public static String getResourceDir(Activity context) {
        return ASSET_ICON_FOLDER;
    }

    public static Bitmap fromResource(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static Bitmap fromAssets(AssetManager am, String filename) {
        Bitmap bitmap = null;
        try {
            InputStream open = am.open(filename);
            bitmap = BitmapFactory.decodeStream(open);
            open.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Returns null when the resource cannot be decoded, because toByte(Bitmap) returns null for a
     * null bitmap.
     */
    public static byte[] toByte(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return toByte(bitmap);
    }
}
