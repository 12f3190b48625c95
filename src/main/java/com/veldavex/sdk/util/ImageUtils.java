/*
 * Image helpers: a lazily created singleton that opens a system image chooser, plus static
 * routines that shrink a bitmap by an integer divider and crop it to a centred square.
 * createScaleProcessor chains the two into a Universal Image Loader BitmapProcessor.
 */
package com.veldavex.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageUtils {
    private static ImageUtils instance;
    public static final String         TAG = ImageUtils.class.getSimpleName();

    public static synchronized ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    public void openImagePicker(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    public static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Both sides end up equal to the shorter side, since height - (height - width) is width; a
        // 300x200 bitmap gives 200x200.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;
        Bitmap cropImg = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());

        // draw the source centered so the longer side is cropped evenly
        Canvas canvas = new Canvas(cropImg);
        if (bitmap.getWidth() > bitmap.getHeight()) {
            canvas.drawBitmap(bitmap, -((bitmap.getWidth() - newWidth) / 2), 0.0f, null);
        } else {
            // Here width is not larger than height, so newWidth equals the width; a 200x300 source
            // is drawn at offset -50, cutting 50 rows from top and bottom.
            canvas.drawBitmap(bitmap, 0.0f, -((bitmap.getHeight() - newWidth) / 2), null);
        }

        return cropImg;
    }

    public static BitmapProcessor createScaleProcessor(final int imageViewSize) {
        return new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bmp) {
                try {
                    Bitmap scaledBitmap = downscaleBitmap(imageViewSize, bmp);
                    return cropToSquare(scaledBitmap);
                } catch (Exception e) {
                    // Any failure in scaling or cropping returns the bitmap unchanged, so the
                    // image still shows at its original size.
                    return bmp;
                }
            }
        };
    }

    public static Bitmap downscaleBitmap(int newMaxSize, Bitmap bitmap) {
        int divider;
        // When both sides exceed the limit, the divider is the longer side over newMaxSize,
        // rounded down: 500x400 with max 100 gives 5 and 100x80, while 550x400 gives 5 and 110x80.
        if(newMaxSize < bitmap.getWidth() && newMaxSize < bitmap.getHeight()) {
            if(bitmap.getWidth() > bitmap.getHeight()) {
                divider = bitmap.getWidth() / newMaxSize;
            } else {
                divider = bitmap.getHeight() / newMaxSize;
            }
        } else {
            // At most one side is over the limit: divide by the steps that bring it under.
            divider = (Math.max(bitmap.getWidth(), bitmap.getHeight()) + newMaxSize - 1) / newMaxSize;
        }

        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / divider, bitmap.getHeight() / divider, false);
    }
}
