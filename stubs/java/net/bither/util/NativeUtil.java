/*
 * Stand-in for the bither image compression library (served by no registry; its native libjpeg
 * part is not used): JPEG compression with Bitmap.compress, and downsampled decoding.
 */
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    /**
     * Writes srcPath to destPath as a JPEG of at most maxBytes, lowering the quality by step from
     * 100; false when the picture can't be read or written, or memory runs out.
     */
    public static boolean compressBitmapWithoutNative(String srcPath, String destPath, float maxBytes, int step) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            if (bitmap == null) {
                return false;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > maxBytes && quality > step) {
                quality -= step;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            bitmap.recycle();
            FileOutputStream file = new FileOutputStream(destPath);
            file.write(out.toByteArray());
            file.close();
            return true;
        } catch (OutOfMemoryError e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /** decodes srcPath shrunk by a power of two while it stays at least width by height; null on failure */
    public static Bitmap CompressImageByPathSix(String srcPath, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
