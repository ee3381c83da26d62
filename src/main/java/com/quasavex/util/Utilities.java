package com.quasavex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Collection of static utility methods.
 */
public class Utilities {

    // Logging
    private static final String logTag = CortexDecoderLibrary.class.getSimpleName();

    /**
     * Saves the bitmap in JPEG format.
     * @param context The current Context.
     * @param name The name of the file to create. Any existing file will be overwritten.
     * @param bmp The bitmap to save.
     */
    public static void saveJpeg(Context context, String name, Bitmap bmp) {
        // Delegates to saveBitmap, which adds the jpg extension, writes at quality 80 into
        // Pictures/CortexDecoder and only logs an I/O failure, so the caller gets no error signal.
        saveBitmap(context, name, bmp, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves the bitmap in PNG format.
     * @param context The current Context.
     * @param name The name of the file to create. Any existing file will be overwritten.
     * @param bmp The bitmap to save.
     */
    public static void savePng(Context context, String name, Bitmap bmp) {
        // Same path as saveJpeg with the png extension; PNG is lossless, so the quality of 80
        // passed by saveBitmap has no effect on the output.
        saveBitmap(context, name, bmp, Bitmap.CompressFormat.PNG);
    }

    public static int nonce = 0;

    /**
     * Packs the Y, U and V bytes of an NV21 frame into the R, G and B channels of each pixel.
     * The colour space conversion itself is done afterwards with a colour matrix.
     *
     * @param width  Image width
     * @param height Image height
     * @param bytes  Bytes as returned from the camera (YUV colour space)
     * @param rgb    Output pixels, width*height entries
     */
    private static void convertYuvToRgb(int width, int height, byte[] bytes, int[] rgb) {
        // vp starts at the first byte after the width*height luma plane, where NV21 keeps
        // interleaved chroma pairs with V first and U second; yp walks the luma plane one byte per
        // pixel. The input therefore needs the luma plane plus the chroma rows, which is
        // 1.5*width*height bytes for even sizes.
        int vp = width * height;
        int y = 0;
        int rowParity = 0;
        int rgbIndex = 0;
        int yp = 0;
        while (y < height) {
            // up points at the U byte of the current pair, one past vp; both are derived afresh
            // from vp at the start of every row, so the per-column advance of one row never leaks
            // into the next.
            int up = vp + 1;
            // Every two rows share one row of interleaved chroma samples
            int nextVp = rowParity * width + vp;
            // nextVp was computed from the old rowParity: on an even row it was 0, so nextVp keeps
            // the same chroma row start and the following row rereads it; on an odd row it was 1,
            // so nextVp moves width bytes ahead. With width 4 and height 4, rows 0 and 1 read
            // chroma from offset 16 and rows 2 and 3 from offset 20. The &1 keeps the counter
            // toggling between 0 and 1.
            rowParity++;
            rowParity &= 1;
            // step cycles 0, 2, 0, 2 across the row, so up and vp stay put after an even column
            // and jump two bytes after an odd column: columns 0 and 1 share the pair at vp,
            // columns 2 and 3 the pair at vp+2. This gives the 2x horizontal chroma subsampling of
            // NV21 without a division per pixel.
            int step = 0;
            for (int x = 0; x < width; x++) {
                // The channels are only packed, not converted: red gets Y, green gets U and blue
                // gets V, each masked with 0xff so a signed byte such as -1 becomes 255 instead of
                // a negative int. Color.rgb sets alpha to fully opaque. fastGetBitmap's colour
                // matrix later turns this triple into real RGB.
                rgb[rgbIndex] = Color.rgb(bytes[yp] & 0xff, bytes[up] & 0xff, bytes[vp] & 0xff);
                rgbIndex++;
                yp++;
                up += step;
                vp += step;
                step += 2;
                step &= 2;
            }
            y++;
            // Restores vp to the row's starting chroma offset chosen before the column loop,
            // discarding the per-column advance; up is rederived from it at the top of the next
            // row.
            vp = nextVp;
        }
    }

    /**
     * Converts camera data to a bitmap by indexing the image data manually and converting
     * the colour space with a colour matrix. Assumes the camera is previewing in NV21 color space.
     *
     * @param data   Bytes as returned from the camera (YUV colour space)
     * @param width  Image width
     * @param height Image height
     * @return Bitmap of size width*height
     */
    public static Bitmap fastGetBitmap(byte[] data, int width, int height) {

        // frameSize counts pixels, not input bytes; rgb gets one packed int per pixel, so 640x480
        // gives 307200 entries.
        final int frameSize = width * height;
        final int[] rgb = new int[frameSize];

        // First pass only: Y, U and V land in the red, green and blue channels of rgb, still in
        // YUV space until the filtered draw below.
        Utilities.convertYuvToRgb(width, height, data, rgb);
        // yuvBmp holds the packed YUV pixels and serves only as the source of the draw; it is
        // never returned.
        Bitmap yuvBmp = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
        // bmp has the same size as the source and becomes the result once the filtered draw writes
        // the converted colours into it through canvas.
        Bitmap bmp = Bitmap.createBitmap(yuvBmp.getWidth(), yuvBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix yuvToRgb = new ColorMatrix();
        // setYUV2RGB builds a matrix that reads red, green and blue as Y, U and V, which matches
        // the packing done by convertYuvToRgb.
        yuvToRgb.setYUV2RGB();
        // Shifts U and V by -128 before the conversion
        ColorMatrix uvOffset = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -128.0F,
                0.0F, 0.0F, 1.0F, 0.0F, -128.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        ColorMatrix combined = new ColorMatrix();
        // setConcat(yuvToRgb, uvOffset) yields yuvToRgb times uvOffset, so the -128 shift on green
        // and blue acts first and the YUV conversion second, all as one matrix applied in a single
        // draw. Swapping the arguments would shift the colours after conversion instead of
        // centring U and V around zero.
        combined.setConcat(yuvToRgb, uvOffset);
        paint.setColorFilter(new ColorMatrixColorFilter(combined));
        // Drawing at the origin with the filtered paint writes each converted pixel to the same
        // position in bmp; both bitmaps have the same size, so no scaling happens.
        canvas.drawBitmap(yuvBmp, 0.0F, 0.0F, paint);
        return bmp;
    }


    /**
     * Converts camera data to a bitmap with the native NV21ToRGB32, which
     * requires the native library to be loaded.
     *
     * @param data   Bytes as returned from the camera (YUV colour space)
     * @param width  Image width
     * @param height Image height
     * @return Bitmap of size width*height, with no subsampling
     */

    public static Bitmap reallyFastGetBitmap(byte[] data, int width, int height) {

        final int frameSize = width * height;

        // rgb holds one int per pixel and is handed to NV21ToRGB32 as its output array;
        // Bitmap.createBitmap then copies those ints as ARGB_8888 pixels into a new bitmap.
        final int[] rgb = new int[frameSize];

        NV21ToRGB32(data, rgb, width, height);
        return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Declared native, so the body comes from the loaded native library; calling this or the three
     * methods below before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void NV21ToRGB32(byte[] input, int[] output, int width, int height);


    public static native void RGB32To8bitGrayscale(int[] input, byte[] output);

    public static native void RGB32ToGrayscale(int[] input);

    public static native void RGB32From8bitGrayscale(int[] input, byte[] output);

    private static void saveBitmap(Context context, String name, Bitmap bmp, Bitmap.CompressFormat format) {
        Debug.debug(logTag, "saveBitmap(" + name + ")");

        // Only JPEG gets the jpg extension; every other CompressFormat passed in, not just PNG, is
        // named png.
        String ext = format == Bitmap.CompressFormat.JPEG ? "jpg" : "png";

        // The target is the shared Pictures folder on external storage rather than app-private
        // storage, so the write depends on external storage being mounted and writable for this
        // app.
        File publicDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File storageDir = new File(publicDir, "CortexDecoder");

        // mkdirs also creates missing parent folders; if it fails, the failure surfaces as the
        // IOException caught below when the file is created or opened.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Example: name frame1 with JPEG gives Pictures/CortexDecoder/frame1.jpg; the name is used
        // as given, so it should not contain path separators.
        File outf = new File(storageDir, String.format("%s.%s", name, ext));
        Log.i(logTag, "Saving image \"" + outf + "\"");

        try {
            // createNewFile returns false when the file already exists, which does not matter here
            // because the FileOutputStream opened next truncates it, giving the overwrite the
            // public savers promise.
            outf.createNewFile();
            try (FileOutputStream out = new FileOutputStream(outf)) {
                // try-with-resources closes the stream before the media scan, so the scanner sees
                // the complete file; the quality of 80 only matters for JPEG.
                bmp.compress(format, 80, out);
            }
            // Reached only after a successful write; on IOException the scan is skipped and the
            // caller gets a log entry but no exception.
            scanMediaFile(context, outf);
            Debug.debug(logTag, "saveBitmap(" + name + ") done");
        } catch (IOException e) {
            // The log text says jpeg for PNG files too.
            Log.e(logTag, "Could not write jpeg: ", e);
        }
    }

    /**
     * Asks the media scanner to pick up a newly written file.
     */
    private static void scanMediaFile(Context context, File file) {
        // The broadcast carries a file Uri built from the path; the media scanner then indexes the
        // file so gallery apps can list it.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static Bitmap convertImageToGrayScale(Bitmap bitmap) {
        // The result is a new ARGB_8888 bitmap of the same size; the input bitmap is only read,
        // never changed.
        Bitmap blackAndWhite = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackAndWhite);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 makes each pixel a weighted grey of its red, green and blue while keeping
        // alpha; the conversion happens during the draw two lines further down.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return blackAndWhite;
    }

    public static byte[] rotateBytesToMatchCamera(byte[] data, int width, int height, Context context) {
        long startRotate = System.currentTimeMillis();
        // The output holds exactly width*height bytes, one per pixel, so only the first plane of
        // the input is rotated; for an NV21 frame that is the luma plane and the chroma bytes are
        // not carried over.
        byte[] newData = new byte[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Rotates 90 degrees clockwise: the pixel at column i, row j lands in row i,
                // column height-1-j of an image height wide and width tall. Example with width 3
                // and height 2: input index 0, pixel (0,0), goes to 0*2+1 = 1, and input index 3,
                // pixel (0,1), goes to 0. Unlike rotateRgbToMatchCamera, this rotation runs
                // whatever the screen orientation.
                newData[i * height + (height - j - 1)] = data[j * width + i];
            }
        }
        long endRotate = System.currentTimeMillis();
        Debug.verbose(logTag, "Rotate time " + (endRotate - startRotate) + " ms");
        return newData;
    }

    public static int[] rotateRgbToMatchCamera(int[] data, int width, int height, Context context) {
        int screenOrientation = getScreenOrientation(context);
        // In landscape or square orientation the caller gets back the very same array object, not
        // a copy, so writing to the result then also writes to the input.
        int[] newData = data;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            long startRotate = System.currentTimeMillis();
            // A fresh array keeps source and destination apart; readers of the result must swap
            // width and height, because it is height pixels wide and width rows tall.
            newData = new int[width * height];
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Same index mapping as rotateBytesToMatchCamera: column i, row j of the input
                    // becomes row i, column height-1-j, a clockwise quarter turn.
                    newData[i * height + (height - j - 1)] = data[j * width + i];
                }
            }
            long endRotate = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (endRotate - startRotate) + " ms");
        }
        return newData;
    }

    public static Rect fixRect(Rect rect, CameraWrapper c) {
        if (rect == null)
            return null;

        // The orientation in degrees comes from the camera wrapper; only 90 and 270 swap axes,
        // while 0, 180 or any other value keeps the rectangle as it is.
        int d = c.getDisplayOrientationWrtCamera();
        if (d == 90 || d == 270) {
            // Transposes by swapping x and y: left with top and right with bottom. Example:
            // Rect(10, 20, 110, 220), 100 wide and 200 tall, becomes Rect(20, 10, 220, 110), 200
            // wide and 100 tall. This is a mirror across the diagonal, so the origin corner stays
            // the same.
            return new Rect(rect.top, rect.left, rect.bottom, rect.right);
        } else {
            // A new Rect is returned even without a swap, so the caller may change the result
            // without touching the input; a null rect returns before c is read, so c may be null
            // only in that case.
            return new Rect(rect);
        }
    }

    public static RectF fixRect(RectF rect, CameraWrapper c) {
        if (rect == null)
            return null;

        int d = c.getDisplayOrientationWrtCamera();
        if (d == 90 || d == 270) {
            // Float version of the same transpose: RectF(10, 20, 110, 220) becomes RectF(20, 10,
            // 220, 110) at 90 or 270 degrees.
            return new RectF(rect.top, rect.left, rect.bottom, rect.right);
        } else {
            return new RectF(rect);
        }
    }


    public static Size fixSize(int width, int height, CameraWrapper c) {
        // Unlike the Size overload there is no null input to short-circuit, so c is always read
        // and must be non-null. Example: 1920x1080 at orientation 90 gives Size(1080, 1920).
        int d = c.getDisplayOrientationWrtCamera();
        if (d == 90 || d == 270) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }

    public static Size fixSize(Size size, CameraWrapper c) {
        if (size == null)
            return null;

        // size is checked for null before c is read, so a null size returns null even when c is
        // null; otherwise a new Size is always returned.
        int d = c.getDisplayOrientationWrtCamera();
        if (d == 90 || d == 270) {
            return new Size(size.height, size.width);
        } else {
            return new Size(size.width, size.height);
        }
    }

    public static Size getClosestPreviewSize(Camera camera, int width, int height) {
        Debug.verbose(logTag, "getClosestPreviewSize(" + width + ", " + height + ")");
        // A null camera, or one that reports no preview sizes, yields null, so callers must handle
        // a null result.
        if (camera == null)
            return null;
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = camera.getParameters().getSupportedPreviewSizes();
        if (sizeList == null || sizeList.size() == 0)
            return null;
        // Starting at Double.MAX_VALUE lets the first finite error win, which guarantees bestSize
        // is set once the list is non-empty.
        double minError = Double.MAX_VALUE;

        for (Camera.Size thisSize : sizeList) {
            Debug.verbose(logTag, "Found preview size " + thisSize.width + " x " + thisSize.height);
            // The error is the sum of the absolute width and height differences and ignores aspect
            // ratio. Example for a request of 1280x720: 1280x960 scores 240, 1024x768 scores 304
            // and 1920x1080 scores 1000, so 1280x960 is chosen. Ties keep the earlier list entry
            // because the comparison is strict.
            double thisError = Math.abs(thisSize.height - height) + Math.abs(thisSize.width - width);
            if (thisError < minError) {
                bestSize = thisSize;
                minError = thisError;
            }
        }
        // Copies width and height into a new Size so the Camera.Size object itself is not handed
        // out.
        return new Size(bestSize.width, bestSize.height);
    }


    /**
     * Gets the closest preview size for ROI for Camera
     *
     * @param sizes size list depending on aspect ratio
     * @return Size - width and height
     */
    public static Size getClosestPreviewSizeROICamera1(List<Camera.Size> sizes, int expectedWidth, int expectedHeight, double aspectRatio) {
        // A null or empty list yields null before any target is computed.
        if (sizes == null || sizes.size() == 0) {
            return null;
        }
        Camera.Size bestSize = null;
        // aspectRatio is treated as height over width and should be at most 1; a larger value is
        // logged and inverted, so 16/9 and 9/16 lead to the same targets.
        if (aspectRatio > 1) {
            Log.e(logTag, "getClosestPreviewSizeROICamera1: aspect ratio > 1!");
            aspectRatio = 1.0 / aspectRatio;
        }
        // The target keeps the area expectedWidth*expectedHeight at the given ratio: height =
        // sqrt(area*ratio), width = height/ratio. Example: 1280x720 at 0.75 gives area 921600,
        // height (int)sqrt(691200) = 831 and width 831/0.75 = 1108. The product
        // expectedWidth*expectedHeight is formed in int before the double multiply, so it must fit
        // in an int.
        int targetHeight = (int) Math.sqrt(expectedWidth * expectedHeight * aspectRatio);
        int targetWidth = (int) (targetHeight / aspectRatio);

        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Same sum-of-differences rule as getClosestPreviewSize, measured against the derived
            // target rather than the requested size; an expected size of zero makes both targets
            // 0, so the entry with the smallest width plus height wins.
            double diff = Math.abs(size.height - targetHeight) + Math.abs(size.width - targetWidth);
            if (diff < minDiff) {
                bestSize = size;
                minDiff = diff;
            }
        }
        // bestSize is non-null here because the list was checked non-empty and every finite diff
        // beats Double.MAX_VALUE.
        Debug.verbose(logTag, "getClosestPreviewSizeROICamera1 returns size " + bestSize.width + " x " + bestSize.height);
        return new Size(bestSize.width, bestSize.height);
    }

    /**
     * Gets the closest preview size for ROI for Camera2
     *
     * @param sizes size list depending on aspect ratio
     * @return Size - width and height
     */
    public static Size getClosestPreviewSizeROICamera2(android.util.Size[] sizes, int expectedWidth, int expectedHeight, double aspectRatio) {
        Debug.debug(logTag, "getClosestPreviewSizeROICamera2(" + expectedWidth + ", " + expectedHeight + ")");
        // Before API 21 the request is returned unchanged, even when sizes is null;
        // android.util.Size exists only from API 21, so the loop below must not run on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new Size(expectedWidth, expectedHeight);
        }
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        android.util.Size bestSize = null;
        if (aspectRatio > 1) {
            Log.e(logTag, "getClosestPreviewSizeROICamera2: aspect ratio > 1!");
            // The normalisation and target calculation match the Camera1 variant, so the same
            // inputs give the same targets for both camera APIs.
            aspectRatio = 1.0 / aspectRatio;
        }
        int targetHeight = (int) Math.sqrt(expectedWidth * expectedHeight * aspectRatio);
        int targetWidth = (int) (targetHeight / aspectRatio);

        double minDiff = Double.MAX_VALUE;
        for (android.util.Size size : sizes) {
            // Example: with target 1108x831, a 1280x960 entry scores 172 + 129 = 301 and a
            // 1024x768 entry scores 84 + 63 = 147, so 1024x768 wins.
            double diff = Math.abs(size.getHeight() - targetHeight) + Math.abs(size.getWidth() - targetWidth);
            if (diff < minDiff) {
                bestSize = size;
                minDiff = diff;
            }
        }
        Debug.verbose(logTag, "getClosestPreviewSizeROICamera2 returns size " + bestSize.getWidth() + " x " + bestSize.getHeight());

        return new Size(bestSize.getWidth(), bestSize.getHeight());
    }

    /**
     * Saves raw buffer contents to the local storage.
     *
     * @param name Name of file.
     * @param data Buffer to be written.
     */

    public static void saveRawByteBuffer(String name, ByteBuffer data) {
        Debug.debug(logTag, "saveRawByteBuffer(" + name + ")");

        ((Buffer) data).rewind();

        // Writes into the same Pictures/CortexDecoder folder as saveBitmap, but uses name
        // verbatim, adds no extension and sends no media scan broadcast.
        File publicDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File storageDir = new File(publicDir, "CortexDecoder");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // An existing file with this name is replaced, because FileOutputStream truncates it on
        // open.
        File outf = new File(storageDir, name);

        // Closing the channel in try-with-resources also closes the FileOutputStream it came from.
        try (FileChannel c = new FileOutputStream(outf).getChannel()) {
            // The Buffer casts around rewind call Buffer.rewind rather than the ByteBuffer
            // override added in Java 9, keeping the call valid on runtimes that only have the
            // Buffer version. The first rewind makes the write start at index 0 whatever the
            // caller's position was, the write runs up to the limit, and the second rewind hands
            // the buffer back at position 0.
            c.write(data);
            ((Buffer) data).rewind();
            Debug.debug(logTag, "saveRawByteBuffer(" + name + ") completed.");
        } catch (IOException e) {
            // Failures are only logged; the caller cannot tell whether the file was written, and
            // the buffer position may be left wherever the write stopped.
            Log.e(logTag, "Could not write raw bytes: ", e);
        }
    }

    public static ByteBuffer readRawByteBufferFile(String filepath, ByteBuffer data) {
        Debug.debug(logTag, "readRawByteBufferFile(" + filepath + ")");
        // Opening a missing file throws FileNotFoundException, caught below, and the method then
        // returns whatever buffer the caller passed in.
        try (FileChannel c = new FileInputStream(filepath).getChannel()) {
            // Initialize the byte buffer now that we know the file size.
            data = ByteBuffer.allocateDirect((int) c.size());

            // The buffer is direct and sized from the channel; the size is cast to int, so the
            // file must be smaller than 2^31 bytes. After the read, the rewind leaves position 0
            // for the caller.
            c.read(data);
            ((Buffer) data).rewind();
            Debug.debug(logTag, "readRawByteBufferFile(" + filepath + ") completed.");
        } catch (IOException e) {
            Log.e(logTag, "Could not read raw bytes: ", e);
        }
        // On success this is the newly allocated buffer; the argument is replaced rather than
        // filled, so callers must use the returned value and not the buffer they passed.
        return data;
    }

    public static Size resolutionToSize(Resolution resolution) {
        // A null resolution throws NullPointerException at this switch, as for any switch on an
        // enum.
        switch (resolution) {
            case Resolution_3840x2160:
                return new Size(3840, 2160);
            case Resolution_1920x1080:
                return new Size(1920, 1080);
            case Resolution_1280x720:
                return new Size(1280, 720);
            case Resolution_640x480:
                return new Size(640, 480);
            default: {
                Log.e(logTag, "Unknown value for resolution: " + resolution);
                // A constant without a case logs an error and yields a 0x0 size, which callers
                // have to treat as unknown rather than as a real resolution.
                return new Size(0, 0);
            }
        }
    }

    /**
     * Get the current rotation of the display.
     *
     * @param activity Context used to reach the window manager
     * @return A value from Display.getRotation()
     */
    public static int getDisplayRotation(Context activity) {
        // Returns one of the Surface.ROTATION_0, 90, 180 or 270 constants, whose values are 0 to 3
        // rather than degrees, so ROTATION_90 is 1. Any Context that provides the window service
        // works.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation();
    }

    public static Bitmap rotateBitmapToMatchCamera(Bitmap bitmap, Context context) {
        // Only portrait triggers the rotation; landscape and square return the input bitmap object
        // unchanged.
        int screenOrientation = getScreenOrientation(context);
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            long startRotate = System.currentTimeMillis();
            Matrix matrix = new Matrix();
            // postRotate(90) with filtering on makes createBitmap return a new bitmap with width
            // and height swapped; the original bitmap is not modified.
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            long endRotate = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (endRotate - startRotate) + " ms");
        }
        return bitmap;
    }

    private static int getScreenOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenOrientation;
        // Decides from the current display width and height instead of the configuration, so a
        // 1080x1920 display counts as portrait and 1920x1080 as landscape. Equal sides give
        // ORIENTATION_SQUARE, which none of the rotate helpers treat as portrait.
        if (display.getWidth() == display.getHeight()) {
            screenOrientation = Configuration.ORIENTATION_SQUARE;
        } else if (display.getWidth() < display.getHeight()) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return screenOrientation;
    }

    /**
     * Maps a license response code of the library to a LicenseStatusCode.
     */
    public static LicenseStatusCode convertLicenseResponseCodeToLicenseStatusCode(int responseCode) {
        Log.d(logTag, "responseCode=" + responseCode);

        // Two codes, 0 and 65, map to valid and 2 maps to expired; every other code, negatives
        // included, maps to invalid, so an unrecognised response is never reported as valid.
        switch (responseCode) {
            case 0:
                return LicenseStatusCode.LicenseStatus_LicenseValid;
            case 2:
                return LicenseStatusCode.LicenseStatus_LicenseExpired;
            // Valid License
            case 65:
                return LicenseStatusCode.LicenseStatus_LicenseValid;
            default:
                return LicenseStatusCode.LicenseStatus_LicenseInvalid;
        }
    }

    /**
     * Resolved once when the class is initialised; the license helpers all work relative to this
     * root and do not see a later change of the external storage location.
     */
    private static final File externalStorageDir = Environment.getExternalStorageDirectory();
    /**
     * Fixed path root/LicenseFile.v2c read by getLicenseContentString and
     * checkIfLicenseFileExistsInExtStrgDirectory; checkAndRenameLicenseFileOnDevice builds its
     * rename target from the same root and file name.
     */
    private static final File licenseFile = new File(externalStorageDir + "/LicenseFile.v2c");


    /**
     * Renames the first .v2c file found in the external storage root to LicenseFile.v2c for activation.
     */
    public static boolean checkAndRenameLicenseFileOnDevice() {
        Debug.debug(logTag, "Renaming the license file");
        File fileList = externalStorageDir;
        // Covers getExternalStorageDirectory having returned null when the class was initialised.
        if (fileList == null) {
            Debug.debug(logTag, "Error in getting the .v2c file from External Storage Directory.");
            return false;
        }

        // LicenseFileFilter decides which entries qualify; listFiles returns null when the
        // directory cannot be listed, which falls through to the false result below.
        File[] file = fileList.listFiles(new LicenseFileFilter());

        if (file != null) {
            // Candidates are tried in listing order, which File.listFiles does not guarantee; the
            // first successful rename returns true, and a failed rename moves on to the next
            // candidate.
            for (File f : file) {
                if (f.renameTo(new File(Environment.getExternalStorageDirectory() + "/LicenseFile.v2c"))) {
                    Debug.debug(logTag, "License File renamed to LicenseFile.v2c");
                    return true;
                }
            }
        }
        Debug.debug(logTag, "There are no .v2c files in the root directory.");
        return false;
    }

    /**
     * Reads the license file used for activation.
     *
     * @return the file contents, or an empty string if it could not be read
     */
    public static String getLicenseContentString() {
        Debug.debug(logTag, "Reading the license file to activate");
        StringBuilder text = new StringBuilder();

        try {
            // Reads from the fixed licenseFile path, so the file must already be there, for
            // example through checkAndRenameLicenseFileOnDevice; a missing file ends in the catch
            // and an empty string.
            FileInputStream fIn = new FileInputStream(licenseFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn, "UTF-8"));
            String aDataRow;

            // readLine strips each line terminator and a newline is appended after every line, so
            // CRLF files come back with plain LF and a non-empty result always ends with a
            // newline. Example: ab CRLF cd without a final terminator yields ab LF cd LF.
            while ((aDataRow = myReader.readLine()) != null) {
                text.append(aDataRow);
                text.append('\n');
            }
            String letterContents = text.toString();
            Debug.debug(logTag, "License file read, " + letterContents.length() + " characters");
            return letterContents;
        } catch (Exception e) {
            Log.e(logTag, "Error reading the license file " + e.getMessage());
            return "";
        }
    }

    public static boolean checkIfLicenseFileExistsInExtStrgDirectory() {
        boolean licenseFileCheck = false;
        Debug.debug(logTag, "Check if the license file is already present in the device.");
        // Only checks that something exists at the fixed path; the content is neither read nor
        // checked.
        if (licenseFile.exists()) {
            licenseFileCheck = true;
        }
        return licenseFileCheck;
    }

    public static int byteToInt(byte b) {
        // Returns the unsigned value 0 to 255: (byte)-1 gives 255 and (byte)0x7f gives 127.
        return b & 0xff;
    }

    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        // Big-endian assembly with b1 as the most significant byte. Each byte is sign-extended
        // when promoted to int, so the masks drop the extra ones: b2 = (byte)0x80 shifts to
        // 0xFF800000 and the 0xff0000 mask leaves 0x800000. Example: 0x12, 0x34, 0x56, 0x78 gives
        // 0x12345678; a b1 of 0x80 or above gives a negative result.
        return (b1 << 24) & 0xff000000 | (b2 << 16) & 0xff0000 | (b3 << 8) & 0xff00 | b4 & 0xff;
    }

    public static String stringFromSymbologyType(SymbologyType type) {
        // Display names for the enum; a null type throws NullPointerException at the switch.
        switch (type) {
            case SymbologyType_Undefined:
                return "Undefined";
            case SymbologyType_GC:
                return "Go Code";
            case SymbologyType_DataMatrix:
                return "Data Matrix";
            case SymbologyType_QR:
                return "QR Code";
            case SymbologyType_Aztec:
                return "Aztec";
            case SymbologyType_MC:
                return "MaxiCode";
            case SymbologyType_PDF417:
                return "PDF417";
            case SymbologyType_MPDF:
                return "MicroPDF417";
            case SymbologyType_Code39:
                return "Code 39";
            case SymbologyType_Interleaved2of5:
                return "Interleaved 2 of 5";
            case SymbologyType_Codabar:
                return "Codabar";
            case SymbologyType_Code128:
                return "Code 128";
            case SymbologyType_Code93:
                return "Code 93";
            case SymbologyType_UPCA:
                return "UPC-A";
            case SymbologyType_UPCE:
                return "UPC-E";
            case SymbologyType_EAN13:
                return "EAN-13";
            case SymbologyType_EAN8:
                return "EAN-8";
            case SymbologyType_DB14:
                return "GS1 DataBar Omni/Truncated";
            case SymbologyType_CCA:
                return "CCA";
            case SymbologyType_CCB:
                return "CCB";
            case SymbologyType_CCC:
                return "CCC";
            case SymbologyType_DataBarStacked:
                return "GS1 DataBar Stacked/Stacked Omni";
            case SymbologyType_DataBarLimited:
                return "GS1 DataBar Limited";
            case SymbologyType_DataBarExpanded:
                return "GS1 DataBar Expanded";
            case SymbologyType_DataBarExpandedStacked:
                return "GS1 DataBar Expanded Stacked";
            case SymbologyType_HanXin:
                return "Han Xin";
            case SymbologyType_QRMicro:
                return "Micro QR Code";
            case SymbologyType_QRModel1:
                return "Model 1 QR Code";
            case SymbologyType_CustomNC:
                return "Custom NC";
            case SymbologyType_Custom02:
                return "Custom 02";
            case SymbologyType_Extended:
                return "Extended";
            case SymbologyType_Code11:
                return "Code 11";
            case SymbologyType_Code32:
                return "Code 32";
            case SymbologyType_Plessy:
                return "Plessey";
            case SymbologyType_MSIPlessy:
                return "MSI Plessey";
            case SymbologyType_Telepen:
                return "Telepen";
            case SymbologyType_Trioptic:
                return "Trioptic";
            case SymbologyType_Pharmacode:
                return "Pharmacode";
            case SymbologyType_Matrix2of5:
                return "Matrix 2 of 5";
            case SymbologyType_Straight2of5:
                return "Straight 2 of 5";
            case SymbologyType_Code49:
                return "Code 49";
            case SymbologyType_Codr16k:
                return "Codr 16k";
            case SymbologyType_CodablockF:
                return "Codablock F";
            case SymbologyType_USPSPostnet:
                return "USPS Postnet";
            case SymbologyType_USPSPlanet:
                return "USPS Planet";
            case SymbologyType_USPSIntelligentMail:
                return "USPS Intelligent Mail";
            case SymbologyType_AustraliaPost:
                return "Australia Post";
            case SymbologyType_DutchPost:
                return "Dutch Post";
            case SymbologyType_JapanMail:
                return "Japan Mail";
            case SymbologyType_RoyalMail:
                return "Royal Mail";
            case SymbologyType_UPU:
                return "UPU";
            case SymbologyType_KoreaPost:
                return "Korea Post";
            case SymbologyType_HongKong2of5:
                return "Hong Kong 2 of 5";
            case SymbologyType_NEC2of5:
                return "NEC 2 of 5";
            case SymbologyType_IATA2of5:
                return "IATA 2 of 5";
            case SymbologyType_CanadaPost:
                return "Canada Post";
            case SymbologyType_Pro1:
                return "Pro1";
            case SymbologyType_BC412:
                return "BC412";
            case SymbologyType_GridMatrix:
                return "Grid Matrix";
            case SymbologyType_DataBarStacked_CCA:
                return "DataBar Stacked CCA";
            case SymbologyType_DataBarStacked_CCB:
                return "DataBar Stacked CCB";
            case SymbologyType_DataBarStacked_CCC:
                return "DataBar Stacked CCC";
            case SymbologyType_DataBarLimited_CCA:
                return "DataBar Limited CCA";
            case SymbologyType_DataBarLimited_CCB:
                return "DataBar Limited CCB";
            case SymbologyType_DataBarLimited_CCC:
                return "DataBar Limited CCC";
            case SymbologyType_DataBarExpanded_CCA:
                return "DataBar Expanded CCA";
            case SymbologyType_DataBarExpanded_CCB:
                return "DataBar Expanded CCB";
            case SymbologyType_DataBarExpanded_CCC:
                return "DataBar Expanded CCC";
            case SymbologyType_DataBarExpandedStacked_CCA:
                return "DataBar Expanded Stacked CCA";
            case SymbologyType_DataBarExpandedStacked_CCB:
                return "DataBar Expanded Stacked CCB";
            case SymbologyType_DataBarExpandedStacked_CCC:
                return "DataBar Expanded Stacked CCC";
            case SymbologyType_Code128_CCA:
                return "Code 128 CCA";
            case SymbologyType_Code128_CCB:
                return "Code 128 CCB";
            case SymbologyType_Code128_CCC:
                return "Code 128 CCC";
            case SymbologyType_DB14_CCA:
                return "GS1 DataBar 14 CCA";
            case SymbologyType_DB14_CCB:
                return "GS1 DataBar 14 CCB";
            case SymbologyType_DB14_CCC:
                return "GS1 DataBar 14 CCC";
            case SymbologyType_UPCA_CCA:
                return "UPC-A CCA";
            case SymbologyType_UPCA_CCB:
                return "UPC-A CCB";
            case SymbologyType_UPCA_CCC:
                return "UPC-A CCC";
            case SymbologyType_UPCE_CCA:
                return "UPC-E CCA";
            case SymbologyType_UPCE_CCB:
                return "UPC-E CCB";
            case SymbologyType_UPCE_CCC:
                return "UPC-E CCC";
            case SymbologyType_EAN13_CCA:
                return "EAN-13 CCA";
            case SymbologyType_EAN13_CCB:
                return "EAN-13 CCB";
            case SymbologyType_EAN13_CCC:
                return "EAN-13 CCC";
            case SymbologyType_EAN8_CCA:
                return "EAN-8 CCA";
            case SymbologyType_EAN8_CCB:
                return "EAN-8 CCB";
            case SymbologyType_EAN8_CCC:
                return "EAN-8 CCC";
            case SymbologyType_DC:
                return "DotCode";
            default:
                // Constants without a case log an error and return the literal ERROR, so the
                // result is never null.
                Log.e(logTag, "Unknown symbology type " + type);
                return "ERROR";
        }
    }

    public static int symbologyHandle(SymbologyType symbology) {
        // Handles are looked up by the declaration position of the type
        switch (symbology.ordinal()) {
            // Because the cases are ordinals, inserting, removing or reordering SymbologyType
            // constants changes which handle each type gets; these numbers must stay in step with
            // the enum declaration order.
            case 0:
                return 1;
            case 2:
                return 101;
            case 3:
                return 102;
            case 4:
                return 103;
            case 5:
                return 104;
            case 6:
                return 105;
            case 7:
                return 106;
            case 8:
                return 111;
            case 9:
                return 113;
            case 10:
                return 114;
            case 11:
                return 110;
            case 12:
                return 112;
            case 13:
                return 115;
            case 14:
                return 116;
            case 15:
                return 117;
            case 16:
                return 118;
            case 25:
                return 127;
            case 26:
                return 128;
            case 30:
                // Ordinals 0, 30 and 54 all return 1, so a handle of 1 does not identify a single
                // type.
                return 1;
            case 31:
                return 140;
            case 32:
                return 141;
            case 33:
                return 142;
            case 34:
                return 143;
            case 35:
                return 144;
            case 36:
                return 145;
            case 38:
                return 147;
            case 39:
                return 148;
            case 40:
                return 149;
            case 43:
                return 153;
            case 44:
                return 154;
            case 45:
                return 155;
            case 46:
                return 157;
            case 47:
                return 158;
            case 48:
                return 159;
            case 49:
                return 160;
            case 50:
                return 156;
            case 51:
                return 161;
            case 52:
                return 152;
            case 53:
                return 162;
            case 54:
                return 1;
            case 55:
                return 164;
            case 58:
                return 130;
            default:
                // Ordinals without a case, such as 1, 17 to 24, 27 to 29, 37, 41, 42, 56 and 57,
                // return 0.
                return 0;
        }
    }

    public static SymbologyType typeFromLibDef(int libdef) {
        // libdef must be a single flag value: each base type is one power of two from 1 (2^0) up
        // to 1073741824 (2^30). Composite variants add the CCA, CCB or CCC flag (128, 256 or 512)
        // to their base, as in 8192 + 128 = 8320 for Code128_CCA. Any other combination, such as
        // two base flags together, falls to Undefined.
        switch (libdef) {
            case 1:
                return SymbologyType.SymbologyType_GC;
            case 2:
                return SymbologyType.SymbologyType_DataMatrix;
            case 4:
                return SymbologyType.SymbologyType_QR;
            case 8:
                return SymbologyType.SymbologyType_Aztec;
            case 16:
                return SymbologyType.SymbologyType_MC;
            case 32:
                return SymbologyType.SymbologyType_PDF417;
            case 64:
                return SymbologyType.SymbologyType_MPDF;
            case 128:
                return SymbologyType.SymbologyType_CCA;
            case 256:
                return SymbologyType.SymbologyType_CCB;
            case 512:
                return SymbologyType.SymbologyType_CCC;
            case 1024:
                return SymbologyType.SymbologyType_Code39;
            case 2048:
                return SymbologyType.SymbologyType_Interleaved2of5;
            case 4096:
                return SymbologyType.SymbologyType_Codabar;
            case 8192:
                return SymbologyType.SymbologyType_Code128;
            case 8320:
                return SymbologyType.SymbologyType_Code128_CCA;
            case 8448:
                return SymbologyType.SymbologyType_Code128_CCB;
            case 8704:
                return SymbologyType.SymbologyType_Code128_CCC;
            case 16384:
                return SymbologyType.SymbologyType_Code93;
            case 32768:
                return SymbologyType.SymbologyType_UPCA;
            // UPC-A, UPC-E, EAN and DataBar composites follow the same base-plus-flag pattern, for
            // example 32768 + 512 = 33280 for UPCA_CCC.
            case 32896:
                return SymbologyType.SymbologyType_UPCA_CCA;
            case 33024:
                return SymbologyType.SymbologyType_UPCA_CCB;
            case 33280:
                return SymbologyType.SymbologyType_UPCA_CCC;
            case 65536:
                return SymbologyType.SymbologyType_UPCE;
            case 65664:
                return SymbologyType.SymbologyType_UPCE_CCA;
            case 65792:
                return SymbologyType.SymbologyType_UPCE_CCB;
            case 66048:
                return SymbologyType.SymbologyType_UPCE_CCC;
            case 131072:
                return SymbologyType.SymbologyType_EAN13;
            case 131200:
                return SymbologyType.SymbologyType_EAN13_CCA;
            case 131328:
                return SymbologyType.SymbologyType_EAN13_CCB;
            case 131584:
                return SymbologyType.SymbologyType_EAN13_CCC;
            case 262144:
                return SymbologyType.SymbologyType_EAN8;
            case 262272:
                return SymbologyType.SymbologyType_EAN8_CCA;
            case 262400:
                return SymbologyType.SymbologyType_EAN8_CCB;
            case 262656:
                return SymbologyType.SymbologyType_EAN8_CCC;
            case 524288:
                return SymbologyType.SymbologyType_DB14;
            case 524416:
                return SymbologyType.SymbologyType_DB14_CCA;
            case 524544:
                return SymbologyType.SymbologyType_DB14_CCB;
            case 524800:
                return SymbologyType.SymbologyType_DB14_CCC;
            case 1048576:
                return SymbologyType.SymbologyType_DataBarStacked;
            case 1048704:
                return SymbologyType.SymbologyType_DataBarStacked_CCA;
            case 1048832:
                return SymbologyType.SymbologyType_DataBarStacked_CCB;
            case 1049088:
                return SymbologyType.SymbologyType_DataBarStacked_CCC;
            case 2097152:
                return SymbologyType.SymbologyType_DataBarLimited;
            case 2097280:
                return SymbologyType.SymbologyType_DataBarLimited_CCA;
            case 2097408:
                return SymbologyType.SymbologyType_DataBarLimited_CCB;
            case 2097664:
                return SymbologyType.SymbologyType_DataBarLimited_CCC;
            case 4194304:
                return SymbologyType.SymbologyType_DataBarExpanded;
            case 4194432:
                return SymbologyType.SymbologyType_DataBarExpanded_CCA;
            case 4194560:
                return SymbologyType.SymbologyType_DataBarExpanded_CCB;
            case 4194816:
                return SymbologyType.SymbologyType_DataBarExpanded_CCC;
            case 8388608:
                return SymbologyType.SymbologyType_DataBarExpandedStacked;
            case 8388736:
                return SymbologyType.SymbologyType_DataBarExpandedStacked_CCA;
            case 8388864:
                return SymbologyType.SymbologyType_DataBarExpandedStacked_CCB;
            case 8389120:
                return SymbologyType.SymbologyType_DataBarExpandedStacked_CCC;
            case 16777216:
                return SymbologyType.SymbologyType_HanXin;
            case 33554432:
                return SymbologyType.SymbologyType_QRMicro;
            case 67108864:
                return SymbologyType.SymbologyType_QRModel1;
            case 134217728:
                return SymbologyType.SymbologyType_GridMatrix;
            case 268435456:
                return SymbologyType.SymbologyType_DC;
            case 536870912:
                return SymbologyType.SymbologyType_Custom02;
            case 1073741824:
                return SymbologyType.SymbologyType_CustomNC;
            default:
                // Zero, negative values and unlisted sums all map to Undefined.
                return SymbologyType.SymbologyType_Undefined;
        }
    }

    public static SymbologyType typeFromLibDefExtended(int libdef) {
        // Extended types use their own flag space, so the same number means different types here
        // and in typeFromLibDef: 1 is Code 11 here but Go Code there. Zero maps to the Extended
        // marker rather than to Undefined.
        switch (libdef) {
            case 0:
                return SymbologyType.SymbologyType_Extended;
            case 1:
                return SymbologyType.SymbologyType_Code11;
            case 2:
                return SymbologyType.SymbologyType_Code32;
            case 4:
                return SymbologyType.SymbologyType_Plessy;
            case 8:
                return SymbologyType.SymbologyType_MSIPlessy;
            case 16:
                return SymbologyType.SymbologyType_Telepen;
            case 32:
                return SymbologyType.SymbologyType_Trioptic;
            case 64:
                return SymbologyType.SymbologyType_Pharmacode;
            case 128:
                return SymbologyType.SymbologyType_Matrix2of5;
            case 256:
                return SymbologyType.SymbologyType_Straight2of5;
            case 512:
                return SymbologyType.SymbologyType_Code49;
            case 1024:
                return SymbologyType.SymbologyType_Codr16k;
            case 2048:
                return SymbologyType.SymbologyType_CodablockF;
            case 4096:
                return SymbologyType.SymbologyType_USPSPostnet;
            case 8192:
                return SymbologyType.SymbologyType_USPSPlanet;
            case 16384:
                return SymbologyType.SymbologyType_USPSIntelligentMail;
            case 32768:
                return SymbologyType.SymbologyType_AustraliaPost;
            case 65536:
                return SymbologyType.SymbologyType_DutchPost;
            case 131072:
                return SymbologyType.SymbologyType_JapanMail;
            case 262144:
                return SymbologyType.SymbologyType_RoyalMail;
            case 524288:
                return SymbologyType.SymbologyType_UPU;
            case 1048576:
                return SymbologyType.SymbologyType_KoreaPost;
            case 2097152:
                return SymbologyType.SymbologyType_HongKong2of5;
            case 4194304:
                return SymbologyType.SymbologyType_NEC2of5;
            case 8388608:
                return SymbologyType.SymbologyType_IATA2of5;
            case 16777216:
                return SymbologyType.SymbologyType_CanadaPost;
            // Integer.MIN_VALUE is the sign bit, 2^31, which cannot be written as a positive int
            // literal; bits 26 to 30 have no case and give Undefined.
            case Integer.MIN_VALUE:
                return SymbologyType.SymbologyType_Pro1;
            case 33554432:
                return SymbologyType.SymbologyType_BC412;
            default:
                return SymbologyType.SymbologyType_Undefined;
        }
    }

    /**
     * Builds the set of licensed base symbologies from a bit mask and, for each set bit, either
     * restores that type's saved settings or applies its defaults, depending on loadSavedConfig.
     */
    public static HashSet<SymbologyType> getLicensedSym(Context activity, int symbissueMask, boolean loadSavedConfig) {
        HashSet<SymbologyType> enabledSymbologies = new HashSet<>();
        // The loop bound is the length of the binary string, one past the highest set bit: mask 5
        // (binary 101) checks positions 0 to 2 and yields GC and QR. A negative mask has all 32
        // digits, so every position is checked; mask 0 gives "0", checks position 0 only and
        // returns an empty set.
        for (int entriesEnable = 0; entriesEnable < Integer.toBinaryString(symbissueMask).length(); ++entriesEnable) {
            if (isBitSet(symbissueMask, entriesEnable)) {
                Symbologies.GoCodeProperties goCodeProperties;
                Symbologies.DataMatrixProperties dataMatrixProperties;
                Symbologies.PDF417Properties pdf417Properties;
                Symbologies.MicroPDF417Properties microPDF417Properties;
                Symbologies.MaxiCodeProperties maxiCodeProperties;
                Symbologies.AztecProperties aztecProperties;
                boolean isOmniTruncatedDecodingEnabled;
                Symbologies.Code128Properties code128Properties;

                // Bit positions match the flag values of typeFromLibDef, so bit 7 is 128 for CCA
                // and bit 28 is 268435456 for DotCode. Each matched bit adds the type and touches
                // its properties object; bits 29 and above have no case and are skipped.
                switch (entriesEnable) {
                    case 0:
                        enabledSymbologies.add(SymbologyType.SymbologyType_GC);
                        goCodeProperties = new Symbologies.GoCodeProperties();
                        if (loadSavedConfig) {
                            goCodeProperties.restoreSavedSettings(activity);
                        } else {
                            goCodeProperties.setDefaults(activity);
                        }
                        break;
                    case 1:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DataMatrix);
                        dataMatrixProperties = new Symbologies.DataMatrixProperties();
                        if (loadSavedConfig) {
                            dataMatrixProperties.restoreSavedSettings(activity);
                        } else {
                            dataMatrixProperties.setDefaults(activity);
                        }
                        break;
                    case 2:
                        enabledSymbologies.add(SymbologyType.SymbologyType_QR);
                        Symbologies.QRProperties qrProperties = new Symbologies.QRProperties();
                        if (loadSavedConfig) {
                            qrProperties.restoreSavedSettings(activity);
                        } else {
                            qrProperties.setDefaults(activity);
                        }
                        break;
                    case 3:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Aztec);
                        aztecProperties = new Symbologies.AztecProperties();
                        if (loadSavedConfig) {
                            aztecProperties.restoreSavedSettings(activity);
                        } else {
                            aztecProperties.setDefaults(activity);
                        }
                        break;
                    case 4:
                        enabledSymbologies.add(SymbologyType.SymbologyType_MC);
                        maxiCodeProperties = new Symbologies.MaxiCodeProperties();
                        if (loadSavedConfig) {
                            maxiCodeProperties.restoreSavedSettings(activity);
                        } else {
                            maxiCodeProperties.setDefaults(activity);
                        }
                        break;
                    case 5:
                        enabledSymbologies.add(SymbologyType.SymbologyType_PDF417);
                        pdf417Properties = new Symbologies.PDF417Properties();
                        if (loadSavedConfig) {
                            pdf417Properties.restoreSavedSettings(activity);
                        } else {
                            pdf417Properties.setDefaults(activity);
                        }
                        break;
                    case 6:
                        enabledSymbologies.add(SymbologyType.SymbologyType_MPDF);
                        microPDF417Properties = new Symbologies.MicroPDF417Properties();
                        if (loadSavedConfig) {
                            microPDF417Properties.restoreSavedSettings(activity);
                        } else {
                            microPDF417Properties.setDefaults(activity);
                        }
                        break;
                    case 7:
                        enabledSymbologies.add(SymbologyType.SymbologyType_CCA);
                        Symbologies.CompositeCodeProperties properties = new Symbologies.CompositeCodeProperties();
                        if (loadSavedConfig) {
                            // Composite components have no restore call; the current enabled flag
                            // is read and written back unchanged, so loading saved config keeps
                            // the stored value.
                            properties.setCcaDecodingEnabled(activity, properties.isCcaDecodingEnabled(activity));
                        } else {
                            properties.setDefaults(activity);
                        }
                        break;
                    case 8:
                        enabledSymbologies.add(SymbologyType.SymbologyType_CCB);
                        Symbologies.CompositeCodeProperties compositeCodeProperties = new Symbologies.CompositeCodeProperties();
                        if (loadSavedConfig) {
                            compositeCodeProperties.setCcbDecodingEnabled(activity, compositeCodeProperties.isCcbDecodingEnabled(activity));
                        } else {
                            compositeCodeProperties.setDefaults(activity);
                        }
                        break;
                    case 9:
                        enabledSymbologies.add(SymbologyType.SymbologyType_CCC);
                        Symbologies.CompositeCodeProperties cccProperties = new Symbologies.CompositeCodeProperties();
                        if (loadSavedConfig) {
                            cccProperties.setCccDecodingEnabled(activity, cccProperties.isCccDecodingEnabled(activity));
                        } else {
                            cccProperties.setDefaults(activity);
                        }
                        break;
                    case 10:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Code39);
                        Symbologies.Code39Properties code39Properties = new Symbologies.Code39Properties();
                        if (loadSavedConfig) {
                            code39Properties.restoreSavedSettings(activity);
                        } else {
                            code39Properties.setDefaults(activity);
                        }
                        break;
                    case 11:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Interleaved2of5);
                        Symbologies.Interleaved2of5Properties properties1 = new Symbologies.Interleaved2of5Properties();
                        if (loadSavedConfig) {
                            properties1.restoreSavedSettings(activity);
                        } else {
                            properties1.setDefaults(activity);
                        }
                        break;
                    case 12:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Codabar);
                        Symbologies.CodabarProperties codabarProperties = new Symbologies.CodabarProperties();
                        if (loadSavedConfig) {
                            codabarProperties.restoreSavedSettings(activity);
                        } else {
                            codabarProperties.setDefaults(activity);
                        }
                        break;
                    case 13:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Code128);
                        code128Properties = new Symbologies.Code128Properties();
                        if (loadSavedConfig) {
                            code128Properties.restoreSavedSettings(activity);
                        } else {
                            code128Properties.setDefaults(activity);
                        }
                        break;
                    case 14:
                        enabledSymbologies.add(SymbologyType.SymbologyType_Code93);
                        Symbologies.Code93Properties code93Properties = new Symbologies.Code93Properties();
                        if (loadSavedConfig) {
                            code93Properties.restoreSavedSettings(activity);
                        } else {
                            code93Properties.setDefaults(activity);
                        }
                        break;
                    case 15:
                        enabledSymbologies.add(SymbologyType.SymbologyType_UPCA);
                        Symbologies.UPCAProperties upcaProperties = new Symbologies.UPCAProperties();
                        if (loadSavedConfig) {
                            upcaProperties.restoreSavedSettings(activity);
                        } else {
                            upcaProperties.setDefaults(activity);
                        }
                        break;
                    case 16:
                        enabledSymbologies.add(SymbologyType.SymbologyType_UPCE);
                        Symbologies.UPCEProperties upceProperties = new Symbologies.UPCEProperties();
                        if (loadSavedConfig) {
                            upceProperties.restoreSavedSettings(activity);
                        } else {
                            upceProperties.setDefaults(activity);
                        }
                        break;
                    case 17:
                        enabledSymbologies.add(SymbologyType.SymbologyType_EAN13);
                        Symbologies.EAN13Properties ean13Properties = new Symbologies.EAN13Properties();
                        if (loadSavedConfig) {
                            ean13Properties.restoreSavedSettings(activity);
                        } else {
                            ean13Properties.setDefaults(activity);
                        }
                        break;
                    case 18:
                        enabledSymbologies.add(SymbologyType.SymbologyType_EAN8);
                        Symbologies.EAN8Properties ean8Properties = new Symbologies.EAN8Properties();
                        if (loadSavedConfig) {
                            ean8Properties.restoreSavedSettings(activity);
                        } else {
                            ean8Properties.setDefaults(activity);
                        }
                        break;
                    case 19:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DB14);
                        Symbologies.GS1DataBar14Properties gs1DataBar14Properties = new Symbologies.GS1DataBar14Properties();
                        // GS1 DataBar 14 never calls setDefaults: without saved config
                        // omni-truncated decoding is switched on, with it the stored value is
                        // written back.
                        isOmniTruncatedDecodingEnabled = true;
                        if (loadSavedConfig) {
                            isOmniTruncatedDecodingEnabled = gs1DataBar14Properties.isOmniTruncatedDecodingEnabled(activity);
                        }
                        gs1DataBar14Properties.setOmniTruncatedDecodingEnabled(activity, isOmniTruncatedDecodingEnabled);
                        break;
                    case 20:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DataBarStacked);
                        Symbologies.GS1DataBar14Properties gs1DataBar14Properties1 = new Symbologies.GS1DataBar14Properties();
                        if (loadSavedConfig) {
                            gs1DataBar14Properties1.setStackedDecodingEnabled(activity, gs1DataBar14Properties1.isStackedDecodingEnabled(activity));
                        } else {
                            // Without saved config, stacked decoding is switched off even though
                            // its license bit is set; cases 21 to 23 do the same for limited,
                            // expanded and expanded stacked decoding.
                            gs1DataBar14Properties1.setStackedDecodingEnabled(activity, false);
                        }
                        break;
                    case 21:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DataBarLimited);
                        Symbologies.GS1DataBar14Properties gs1DataBar14Properties2 = new Symbologies.GS1DataBar14Properties();
                        if (loadSavedConfig) {
                            gs1DataBar14Properties2.setLimitedDecodingEnabled(activity, gs1DataBar14Properties2.isLimitedDecodingEnabled(activity));
                        } else {
                            gs1DataBar14Properties2.setLimitedDecodingEnabled(activity, false);
                        }
                        break;
                    case 22:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DataBarExpanded);
                        Symbologies.GS1DataBar14Properties gs1DataBar14Properties3 = new Symbologies.GS1DataBar14Properties();
                        if (loadSavedConfig) {
                            gs1DataBar14Properties3.setExpandedDecodingEnabled(activity, gs1DataBar14Properties3.isExpandedDecodingEnabled(activity));
                        } else {
                            gs1DataBar14Properties3.setExpandedDecodingEnabled(activity, false);
                        }
                        break;
                    case 23:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DataBarExpandedStacked);
                        Symbologies.GS1DataBar14Properties gs1DataBar14Properties4 = new Symbologies.GS1DataBar14Properties();
                        if (loadSavedConfig) {
                            gs1DataBar14Properties4.setExpandedStackDecodingEnabled(activity, gs1DataBar14Properties4.isExpandedStackDecodingEnabled(activity));
                        } else {
                            gs1DataBar14Properties4.setExpandedStackDecodingEnabled(activity, false);
                        }
                        break;
                    case 24:
                        enabledSymbologies.add(SymbologyType.SymbologyType_HanXin);
                        Symbologies.HanXinCodeProperties hanXinCodeProperties = new Symbologies.HanXinCodeProperties();
                        if (loadSavedConfig) {
                            hanXinCodeProperties.restoreSavedSettings(activity);
                        } else {
                            hanXinCodeProperties.setDefaults(activity);
                        }
                        break;
                    case 25:
                        enabledSymbologies.add(SymbologyType.SymbologyType_QRMicro);
                        Symbologies.MicroQRProperties microQRProperties = new Symbologies.MicroQRProperties();
                        if (loadSavedConfig) {
                            microQRProperties.restoreSavedSettings(activity);
                        } else {
                            microQRProperties.setDefaults(activity);
                        }
                        break;
                    case 26:
                        enabledSymbologies.add(SymbologyType.SymbologyType_QRModel1);
                        // Model 1 reuses QRProperties: loading restores the QR settings, otherwise
                        // only Model 1 decoding is enabled instead of resetting every QR default.
                        Symbologies.QRProperties gs1DataBar14Properties5 = new Symbologies.QRProperties();
                        if (loadSavedConfig) {
                            gs1DataBar14Properties5.restoreSavedSettings(activity);
                        } else {
                            gs1DataBar14Properties5.setModel1DecodingEnabled(activity, true);
                        }
                        break;
                    case 27:
                        enabledSymbologies.add(SymbologyType.SymbologyType_GridMatrix);
                        Symbologies.GridMatrixProperties gridMatrixProperties = new Symbologies.GridMatrixProperties();
                        if (loadSavedConfig) {
                            gridMatrixProperties.restoreSavedSettings(activity);
                        } else {
                            gridMatrixProperties.setDefaults(activity);
                        }
                        break;
                    case 28:
                        enabledSymbologies.add(SymbologyType.SymbologyType_DC);
                        Symbologies.DotCodeProperties dotCodeProperties = new Symbologies.DotCodeProperties();
                        if (loadSavedConfig) {
                            dotCodeProperties.restoreSavedSettings(activity);
                        } else {
                            dotCodeProperties.setDefaults(activity);
                        }
                        break;
                }
            }

        }
        // The set holds only the types; the properties objects are dropped after each case, so
        // only the side effects of their calls remain.
        return enabledSymbologies;
    }

    private static boolean isBitSet(int numBitfield, int position) {
        // position should be 0 to 31; 1 << 31 is Integer.MIN_VALUE, which still tests the sign bit
        // correctly. Java uses only the low five bits of a shift count, so position 32 would test
        // bit 0 again.
        int bitIntValue = 1 << position;
        return (bitIntValue & numBitfield) != 0;
    }

    /**
     * Extended-symbology counterpart of getLicensedSym: the same bit walk over a separate mask,
     * with restore or defaults applied per licensed type.
     */
    public static HashSet<SymbologyType> getLicensedExtendedSym(Context activity, int symbissueMaskExtended, boolean loadSavedConfig) {
        HashSet<SymbologyType> enabledExtendedSymbologies = new HashSet<>();
        // Positions match the flags of typeFromLibDefExtended for bits 0 to 25, so bit 10 is 1024
        // for Codr16k and bit 25 is 33554432 for BC412; bits above 26 have no case and are
        // skipped.
        for (int entriesEnableExt = 0; entriesEnableExt < Integer.toBinaryString(symbissueMaskExtended).length(); ++entriesEnableExt) {
            if (isBitSet(symbissueMaskExtended, entriesEnableExt)) {
                Symbologies.Code11Properties code11Properties;
                Symbologies.Code32Properties code32Properties;
                Symbologies.PlesseyProperties plesseyProperties;
                Symbologies.MSIPlesseyProperties msiPlesseyProperties;
                Symbologies.TelepenProperties telepenProperties;
                Symbologies.TriopticProperties triopticProperties;
                Symbologies.PharmacodeProperties pharmacodeProperties;
                Symbologies.Matrix2of5Properties matrix2of5Properties;
                Symbologies.Straight2of5Properties straight2of5Properties;
                Symbologies.Code49Properties code49Properties;

                switch (entriesEnableExt) {
                    case 0:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Code11);
                        code11Properties = new Symbologies.Code11Properties();
                        if (loadSavedConfig) {
                            code11Properties.restoreSavedSettings(activity);
                        } else {
                            code11Properties.setDefaults(activity);
                        }
                        break;
                    case 1:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Code32);
                        code32Properties = new Symbologies.Code32Properties();
                        if (loadSavedConfig) {
                            code32Properties.restoreSavedSettings(activity);
                        } else {
                            code32Properties.setDefaults(activity);
                        }
                        break;
                    case 2:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Plessy);
                        plesseyProperties = new Symbologies.PlesseyProperties();
                        if (loadSavedConfig) {
                            plesseyProperties.restoreSavedSettings(activity);
                        } else {
                            plesseyProperties.setDefaults(activity);
                        }
                        break;
                    case 3:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_MSIPlessy);
                        msiPlesseyProperties = new Symbologies.MSIPlesseyProperties();
                        if (loadSavedConfig) {
                            msiPlesseyProperties.restoreSavedSettings(activity);
                        } else {
                            msiPlesseyProperties.setDefaults(activity);
                        }
                        break;
                    case 4:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Telepen);
                        telepenProperties = new Symbologies.TelepenProperties();
                        if (loadSavedConfig) {
                            telepenProperties.restoreSavedSettings(activity);
                        } else {
                            telepenProperties.setDefaults(activity);
                        }
                        break;
                    case 5:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Trioptic);
                        triopticProperties = new Symbologies.TriopticProperties();
                        if (loadSavedConfig) {
                            triopticProperties.restoreSavedSettings(activity);
                        } else {
                            triopticProperties.setDefaults(activity);
                        }
                        break;
                    case 6:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Pharmacode);
                        pharmacodeProperties = new Symbologies.PharmacodeProperties();
                        if (loadSavedConfig) {
                            pharmacodeProperties.restoreSavedSettings(activity);
                        } else {
                            pharmacodeProperties.setDefaults(activity);
                        }
                        break;
                    case 7:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Matrix2of5);
                        matrix2of5Properties = new Symbologies.Matrix2of5Properties();
                        if (loadSavedConfig) {
                            matrix2of5Properties.restoreSavedSettings(activity);
                        } else {
                            matrix2of5Properties.setDefaults(activity);
                        }
                        break;
                    case 8:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Straight2of5);
                        straight2of5Properties = new Symbologies.Straight2of5Properties();
                        if (loadSavedConfig) {
                            straight2of5Properties.restoreSavedSettings(activity);
                        } else {
                            straight2of5Properties.setDefaults(activity);
                        }
                        break;
                    case 9:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Code49);
                        code49Properties = new Symbologies.Code49Properties();
                        if (loadSavedConfig) {
                            code49Properties.restoreSavedSettings(activity);
                        } else {
                            code49Properties.setDefaults(activity);
                        }
                        break;
                    case 10:
                        // Codr 16k here and TLC39 at bit 26 are added without any properties
                        // object, so their settings are neither restored nor reset.
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_Codr16k);
                        break;
                    case 11:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_CodablockF);
                        Symbologies.CodablockFProperties codablockFProperties = new Symbologies.CodablockFProperties();
                        if (loadSavedConfig) {
                            codablockFProperties.restoreSavedSettings(activity);
                        } else {
                            codablockFProperties.setDefaults(activity);
                        }
                        break;
                    case 12:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_USPSPostnet);
                        Symbologies.USPSPostnetProperties uspsPostnetProperties = new Symbologies.USPSPostnetProperties();
                        if (loadSavedConfig) {
                            uspsPostnetProperties.restoreSavedSettings(activity);
                        } else {
                            uspsPostnetProperties.setDefaults(activity);
                        }
                        break;
                    case 13:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_USPSPlanet);
                        Symbologies.USPSPlanetProperties uspsPlanetProperties = new Symbologies.USPSPlanetProperties();
                        if (loadSavedConfig) {
                            uspsPlanetProperties.restoreSavedSettings(activity);
                        } else {
                            uspsPlanetProperties.setDefaults(activity);
                        }
                        break;
                    case 14:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_USPSIntelligentMail);
                        Symbologies.USPSIntelligentMailProperties uspsIntelligentMailProperties = new Symbologies.USPSIntelligentMailProperties();
                        if (loadSavedConfig) {
                            uspsIntelligentMailProperties.restoreSavedSettings(activity);
                        } else {
                            uspsIntelligentMailProperties.setDefaults(activity);
                        }
                        break;
                    case 15:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_AustraliaPost);
                        Symbologies.AustraliaPostProperties australiaPostProperties = new Symbologies.AustraliaPostProperties();
                        if (loadSavedConfig) {
                            australiaPostProperties.restoreSavedSettings(activity);
                        } else {
                            australiaPostProperties.setDefaults(activity);
                        }
                        break;
                    case 16:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_DutchPost);
                        Symbologies.DutchPostProperties dutchPostProperties = new Symbologies.DutchPostProperties();
                        if (loadSavedConfig) {
                            dutchPostProperties.restoreSavedSettings(activity);
                        } else {
                            dutchPostProperties.setDefaults(activity);
                        }
                        break;
                    case 17:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_JapanMail);
                        Symbologies.JapanPostProperties japanPostProperties = new Symbologies.JapanPostProperties();
                        if (loadSavedConfig) {
                            japanPostProperties.restoreSavedSettings(activity);
                        } else {
                            japanPostProperties.setDefaults(activity);
                        }
                        break;
                    case 18:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_RoyalMail);
                        Symbologies.RoyalMailProperties royalMailProperties = new Symbologies.RoyalMailProperties();
                        if (loadSavedConfig) {
                            royalMailProperties.restoreSavedSettings(activity);
                        } else {
                            royalMailProperties.setDefaults(activity);
                        }
                        break;
                    case 19:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_UPU);
                        Symbologies.UPUProperties upuProperties = new Symbologies.UPUProperties();
                        if (loadSavedConfig) {
                            upuProperties.restoreSavedSettings(activity);
                        } else {
                            upuProperties.setDefaults(activity);
                        }
                        break;
                    case 20:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_KoreaPost);
                        Symbologies.KoreaPostProperties koreaPostProperties = new Symbologies.KoreaPostProperties();
                        if (loadSavedConfig) {
                            koreaPostProperties.restoreSavedSettings(activity);
                        } else {
                            koreaPostProperties.setDefaults(activity);
                        }
                        break;
                    case 21:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_HongKong2of5);
                        Symbologies.HongKong2of5Properties hongKong2of5Properties = new Symbologies.HongKong2of5Properties();
                        if (loadSavedConfig) {
                            hongKong2of5Properties.restoreSavedSettings(activity);
                        } else {
                            hongKong2of5Properties.setDefaults(activity);
                        }
                        break;
                    case 22:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_NEC2of5);
                        Symbologies.NEC2of5Properties nec2of5Properties = new Symbologies.NEC2of5Properties();
                        if (loadSavedConfig) {
                            nec2of5Properties.restoreSavedSettings(activity);
                        } else {
                            nec2of5Properties.setDefaults(activity);
                        }
                        break;
                    case 23:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_IATA2of5);
                        Symbologies.IATA2of5Properties iata2of5Properties = new Symbologies.IATA2of5Properties();
                        if (loadSavedConfig) {
                            iata2of5Properties.restoreSavedSettings(activity);
                        } else {
                            iata2of5Properties.setDefaults(activity);
                        }
                        break;
                    case 24:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_CanadaPost);
                        Symbologies.CanadaPostProperties canadaPostProperties = new Symbologies.CanadaPostProperties();
                        if (loadSavedConfig) {
                            canadaPostProperties.restoreSavedSettings(activity);
                        } else {
                            canadaPostProperties.setDefaults(activity);
                        }
                        break;
                    case 25:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_BC412);
                        Symbologies.BC412Properties bc412Properties = new Symbologies.BC412Properties();
                        if (loadSavedConfig) {
                            bc412Properties.restoreSavedSettings(activity);
                        } else {
                            bc412Properties.setDefaults(activity);
                        }
                        break;
                    case 26:
                        enabledExtendedSymbologies.add(SymbologyType.SymbologyType_TLC39);
                        break;
                }
            }
        }
        return enabledExtendedSymbologies;
    }

    public static HashSet<CortexDecoderLibrary.CD_PerformanceType> getLicensedPerformanceSet(int performance_feature_bitfield) {
        HashSet<CortexDecoderLibrary.CD_PerformanceType> performanceSet = new HashSet<>();

        // Iterate through all the bits in the set and convert to CD_PerformanceType
        for (int entriesEnablePerformance = 0; entriesEnablePerformance < Integer.toBinaryString(performance_feature_bitfield).length(); ++entriesEnablePerformance) {
            // Bits 0 to 6 map to performance types. Example: 69, binary 1000101, yields
            // LOW_CONTRAST, DPM and VERIFIER.
            if (isBitSet(performance_feature_bitfield, entriesEnablePerformance)) {
                CortexDecoderLibrary.CD_PerformanceType performanceType;
                switch (entriesEnablePerformance) {
                    case 0:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_LOW_CONTRAST;
                        break;
                    case 1:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_MULTICODE;
                        break;
                    case 2:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_DPM;
                        break;
                    case 3:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_DL;
                        break;
                    case 4:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_GS1;
                        break;
                    case 5:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_UDI;
                        break;
                    case 6:
                        performanceType = CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_VERIFIER;
                        break;
                    default:
                        // Inside a switch within a loop, continue goes to the next bit, skipping
                        // the add below; a higher set bit therefore contributes nothing.
                        continue;
                }
                performanceSet.add(performanceType);
            }
        }
        return performanceSet;
    }

    /**
     * Converts a character array to a bytebuffer which can send settings to the library.<br>
     * This method does not include the trailing "\0", so the returned bytebuffer will represent a string exactly the size of what was inputted.
     *
     * @param arr ASCII character array
     * @return A bytebuffer
     */
    public static ByteBuffer convertArrayToByteBuffer(char[] arr) {
        // Each char is narrowed to its low 8 bits, so only values up to 0xFF survive intact: 'A'
        // becomes 0x41, while U+20AC becomes 0xAC.
        byte[] ba = new byte[arr.length];

        for (int i = 0; i < ba.length; ++i) {
            ba[i] = (byte) arr[i];
        }
        // The buffer is direct and rewound so the reader starts at index 0 and sees exactly
        // arr.length bytes, with no terminator.
        ByteBuffer buff = ByteBuffer.allocateDirect(ba.length);
        buff.put(ba);
        ((Buffer) buff).rewind();
        return buff;
    }

    /**
     * Converts a string to a bytebuffer used to send settings to the library.<br>
     * This method includes the trailing "\0", so the returned bytebuffer will represent a string exactly one character bigger than the input.
     *
     * @param s String according to format
     * @return A bytebuffer
     */
    public static ByteBuffer convertStringToByteBuffer(String s) {
        // The array is one longer than the string and Java zero-fills new arrays, so the last byte
        // stays 0 and acts as the terminator: "ab" gives 0x61 0x62 0x00. Chars are narrowed to
        // their low 8 bits as in convertArrayToByteBuffer.
        byte[] byteArray = new byte[s.length() + 1];
        char[] charArray = s.toCharArray();

        for (int i = 0; i < s.length(); i++) {
            byteArray[i] = (byte) charArray[i];
        }
        ByteBuffer buff = ByteBuffer.allocateDirect(byteArray.length);
        buff.put(byteArray);
        ((Buffer) buff).rewind();
        return buff;
    }

    /**
     * Applies every '#'-separated entry of a barcode configuration string.
     */
    public static void configurationCodeParser(Context context, String inputString) {
        // Blank input, and input shorter than the 4-character prefix plus 2-character suffix that
        // splitBarcodeConfigEntries strips, is ignored; a null inputString throws
        // NullPointerException.
        if (!inputString.trim().equals("") && inputString.length() >= 6) {
            String[] entriesArray = splitBarcodeConfigEntries(inputString);
            for (String entry : entriesArray) {
                if (entry.trim().equals("") || entry.length() == 0) {
                    continue;
                }
                // Entries are applied in order, and an exception from one, such as
                // NumberFormatException for a non-numeric value, stops all later entries because
                // nothing here catches it.
                applyConfigEntry(context, entry);
            }
        }
    }

    /**
     * Strips the 4-character prefix and 2-character suffix and returns the text between unquoted '#' characters.
     */
    private static String[] splitBarcodeConfigEntries(String inputString) {
        // Example: abcd#100 1 1#101 0 1#yz leaves the body #100 1 1#101 0 1#, with unquoted '#' at
        // 0, 8 and 16, and the entries 100 1 1 and 101 0 1. Text before the first '#' or after the
        // last is dropped, and fewer than two separators give an empty array.
        String body = inputString.substring(4, inputString.length() - 2);
        List<Integer> separators = findUnquotedIndices(body, '#');
        List<String> entries = new ArrayList<>();
        int i = 0;
        // Each pair of neighbouring separators bounds one entry and i advances once per pair, so n
        // separators produce n-1 entries, including an empty one for ##, which
        // configurationCodeParser then skips.
        while (i < separators.size() - 1) {
            int start = separators.get(i) + 1;
            i++;
            entries.add(body.substring(start, separators.get(i)));
        }
        return entries.toArray(new String[0]);
    }

    /**
     * Returns the positions of the given character that are not inside double quotes.
     */
    private static List<Integer> findUnquotedIndices(String s, char separator) {
        char[] chars = s.toCharArray();
        List<Integer> indices = new ArrayList<>();
        // insideQuotes flips on every double quote, so quotes pair up left to right; an unmatched
        // quote makes everything after it count as quoted and hides later separators. There is no
        // escape, so a value cannot contain a literal double quote.
        int insideQuotes = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '"') {
                if (insideQuotes == 1) {
                    insideQuotes = 0;
                } else {
                    insideQuotes = 1;
                }
            }
            if (chars[i] == separator && insideQuotes == 0) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Splits an entry containing a quoted value at its two unquoted spaces.
     */
    private static String[] splitQuotedEntry(String entry) {
        List<Integer> spaces = findUnquotedIndices(entry, ' ');
        List<String> parts = new ArrayList<>();
        // Only exactly two unquoted spaces give the three parts code, quoted value and store flag;
        // any other count returns an empty array, which applyConfigEntry ignores. Example: 805 "a
        // b" 1 has unquoted spaces at 3 and 9, giving 805, "a b" with its quotes, and 1.
        if (spaces.size() == 2) {
            parts.add(entry.substring(0, spaces.get(0)));
            parts.add(entry.substring(spaces.get(0) + 1, spaces.get(1)));
            parts.add(entry.substring(spaces.get(1) + 1));
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Applies one "code value store" entry; quoted values are handled as strings.
     */
    private static void applyConfigEntry(Context context, String entry) {
        String[] parts;
        // Entries with any double quote use the quote-aware split; the others use split on a
        // single space, where a double space yields an empty part and a fourth element, so such an
        // entry is dropped by the length check below.
        if (entry.contains("\"")) {
            parts = splitQuotedEntry(entry);
        } else {
            parts = entry.split(" ");
        }
        if (parts.length == 3) {
            // Only the exact string 1 means store; 0, 01 or anything else means do not store.
            boolean store = parts[2].equals("1");
            // A value counts as a string setting only if it is longer than one character and
            // contains a quote; every quote is then removed, so "abc" with quotes becomes abc.
            // Anything else must parse as an int or Integer.parseInt throws.
            if (parts[1].length() > 1 && parts[1].contains("\"")) {
                String value = parts[1].replaceAll("\"", "");
                applyStringSetting(context, parts[0], value, store);
            } else {
                int value = Integer.parseInt(parts[1]);
                applyNumericSetting(context, parts[0], value, store);
            }
        }
    }

    /**
     * Stores a numeric setting in the preferences and passes it to the library.
     * Nothing happens unless store is set; unknown codes are ignored.
     */
    private static void applyNumericSetting(Context context, String code, int value, boolean store) {
        Log.i("Config Barcode:", code + " : " + value);
        if (store) {
            // flag is 1 for a value of exactly 1 and 0 otherwise, so an on/off code given 2 is
            // stored and sent as 0. storedValue and libraryValue start as flag, and the cases
            // below override them where a code needs the raw value or a fixed one.
            int flag = value == 1 ? 1 : 0;
            String key = null;
            int storedValue = flag;
            int libraryValue = flag;
            switch (code) {
                // On/off settings
                case "100":
                    key = "CDSDK_SYM_GoCode_Enable";
                    break;
                case "101":
                    key = "CDSDK_SYM_DataMatrix_Enable";
                    break;
                case "102":
                    key = "CDSDK_SYM_QR_ENABLE";
                    break;
                case "103":
                    key = "CDSDK_SYM_Aztec_Enable";
                    break;
                case "104":
                    key = "CDSDK_SYM_MaxiCode_Enable";
                    break;
                case "105":
                    key = "CDSDK_SYM_PDF417_Enable";
                    break;
                case "106":
                    key = "CDSDK_SYM_MicroPDF417_Enable";
                    break;
                case "107":
                    key = "CDSDK_SYM_CompositeCode_ComponentAEnable";
                    break;
                case "108":
                    key = "CDSDK_SYM_CompositeCode_ComponentBEnable";
                    break;
                case "109":
                    key = "CDSDK_SYM_CompositeCode_ComponentCEnable";
                    break;
                case "110":
                    key = "CDSDK_SYM_Code128_Enable";
                    break;
                case "111":
                    key = "CDSDK_SYM_Code39_Enable";
                    break;
                case "112":
                    key = "CDSDK_SYM_Code93_Enable";
                    break;
                case "113":
                    key = "CDSDK_SYM_Interleaved2Of5_Enable";
                    break;
                case "114":
                    key = "CDSDK_SYM_Codabar_Enable";
                    break;
                case "115":
                    key = "CDSDK_SYM_UPCA_Enable";
                    break;
                case "116":
                    key = "CDSDK_SYM_UPCE_Enable";
                    break;
                case "117":
                    key = "CDSDK_SYM_EAN13_Enable";
                    break;
                case "118":
                    key = "CDSDK_SYM_EAN8_Enable";
                    break;
                case "119":
                    key = "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding";
                    break;
                case "120":
                    key = "CDSDK_SYM_GS1DataBar14_StackedDecoding";
                    break;
                case "121":
                    key = "CDSDK_SYM_GS1DataBar14_LimitedDecoding";
                    break;
                case "122":
                    key = "CDSDK_SYM_GS1DataBar14_ExpandedDecoding";
                    break;
                case "123":
                    key = "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding";
                    break;
                case "127":
                    key = "CDSDK_SYM_HanXin_Enable";
                    break;
                case "128":
                    key = "CDSDK_SYM_MicroQR_Enable";
                    break;
                case "129":
                    key = "CDSDK_SYM_QR_Model1";
                    break;
                case "130":
                    key = "CDSDK_SYM_GridMatrix_Enable";
                    break;
                case "133":
                    key = "CDSDK_SYM_DotCode_Enable";
                    break;
                case "140":
                    key = "CDSDK_SYM_Code11_Enable";
                    break;
                case "141":
                    key = "CDSDK_SYM_Code32_Enable";
                    break;
                case "142":
                    key = "CDSDK_SYM_Plessey_Enable";
                    break;
                case "143":
                    key = "CDSDK_SYM_MSIPlessey_Enable";
                    break;
                case "144":
                    key = "CDSDK_SYM_Telepen_Enable";
                    break;
                case "145":
                    key = "CDSDK_SYM_Trioptic_Enable";
                    break;
                case "147":
                    key = "CDSDK_SYM_Matrix2Of5_Enable";
                    break;
                case "148":
                    key = "CDSDK_SYM_Straight2Of5_Enable";
                    break;
                case "149":
                    key = "CDSDK_SYM_Code49_Enable";
                    break;
                case "151":
                    key = "CDSDK_SYM_CodaBlock_Enable";
                    break;
                case "152":
                    key = "CDSDK_SYM_HongKong2Of5_Enable";
                    break;
                case "153":
                    key = "CDSDK_SYM_USPSPostnet_Enable";
                    break;
                case "154":
                    key = "CDSDK_SYM_USPSPlanet_Enable";
                    break;
                case "155":
                    key = "CDSDK_SYM_USPSIntelligentMail_Enable";
                    break;
                case "156":
                    key = "CDSDK_SYM_UPU_Enable";
                    break;
                case "157":
                    key = "CDSDK_SYM_AustraliaPost_Enable";
                    break;
                case "158":
                    key = "CDSDK_SYM_DutchPost_Enable";
                    break;
                case "159":
                    key = "CDSDK_SYM_JapanPost_Enable";
                    break;
                case "160":
                    key = "CDSDK_SYM_RoyalMail_Enable";
                    break;
                case "161":
                    key = "CDSDK_SYM_KoreaPost_Enable";
                    break;
                case "162":
                    key = "CDSDK_SYM_NEC2Of5_Enable";
                    break;
                case "163":
                    key = "CDSDK_SYM_Iata2Of5_Enable";
                    break;
                case "164":
                    key = "CDSDK_SYM_CanadaPost_Enable";
                    break;
                case "203":
                    key = "CDSDK_SYM_Code39_FullASCII";
                    break;
                case "207":
                    key = "CDSDK_SYM_UPCE_Expansion";
                    break;
                case "217":
                    key = "CDSDK_SYM_DataMatrix_Mirror";
                    break;
                case "218":
                    key = "CDSDK_SYM_QR_Polarity";
                    break;
                case "219":
                    key = "CDSDK_SYM_Aztec_MirrorDecoding";
                    break;
                case "222":
                    key = "CDSDK_SYM_GridMatrix_MirrorDecoding";
                    break;
                case "223":
                    key = "CDSDK_SYM_DotCode_MirrorDecoding";
                    break;
                case "225":
                    key = "CDSDK_SYM_DataMatrix_RectDecoding";
                    break;
                case "242":
                    key = "CDSDK_SYM_MSIPlessey_StripChecksum";
                    break;
                case "249":
                    key = "CDSDK_SYM_Code11_StripChecksum";
                    break;
                case "250":
                    key = "CDSDK_SYM_UPCA_ConvertToEAN13";
                    break;
                case "251":
                    key = "CDSDK_SYM_EAN8_ConvertToEAN13";
                    break;
                case "254":
                    key = "CDSDK_SYM_UPCA_StripUPCASysNumberDigit";
                    break;
                case "255":
                    key = "CDSDK_SYM_UPCE_StripUPCESysNumberDigit";
                    break;
                case "256":
                    key = "CDSDK_SYM_UPCA_StripCheckDigit";
                    break;
                case "257":
                    key = "CDSDK_SYM_UPCE_StripCheckDigit";
                    break;
                case "258":
                    key = "CDSDK_SYM_EAN13_StripCheckDigit";
                    break;
                case "259":
                    key = "CDSDK_SYM_EAN8_StripCheckDigit";
                    break;
                case "260":
                    key = "CDSDK_SYM_Codabar_StripStartStopChar";
                    break;
                case "271":
                    key = "CDSDK_SYM_BC412_ReverseDecoding";
                    break;
                case "278":
                    key = "CDSDK_SYM_UPCA_Supplement2Digit";
                    break;
                case "279":
                    key = "CDSDK_SYM_UPCE_Supplement2Digit";
                    break;
                case "280":
                    key = "CDSDK_SYM_EAN13_Supplement2Digit";
                    break;
                case "281":
                    key = "CDSDK_SYM_EAN8_Supplement2Digit";
                    break;
                case "282":
                    key = "CDSDK_SYM_UPCA_Supplement5Digit";
                    break;
                case "283":
                    key = "CDSDK_SYM_UPCE_Supplement5Digit";
                    break;
                case "284":
                    key = "CDSDK_SYM_EAN13_Supplement5Digit";
                    break;
                case "285":
                    key = "CDSDK_SYM_EAN8_Supplement5Digit";
                    break;
                case "286":
                    key = "CDSDK_SYM_UPCA_SupplementAddSpace";
                    break;
                case "287":
                    key = "CDSDK_SYM_UPCE_SupplementAddSpace";
                    break;
                case "288":
                    key = "CDSDK_SYM_EAN13_SupplementAddSpace";
                    break;
                case "289":
                    key = "CDSDK_SYM_EAN8_SupplementAddSpace";
                    break;
                case "290":
                    key = "CDSDK_SYM_UPCA_SupplementRequired";
                    break;
                case "291":
                    key = "CDSDK_SYM_UPCE_SupplementRequired";
                    break;
                case "292":
                    key = "CDSDK_SYM_EAN13_SupplementRequired";
                    break;
                case "293":
                    key = "CDSDK_SYM_EAN8_SupplementRequired";
                    break;
                case "296":
                    key = "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode";
                    break;
                case "810":
                    key = "CDSDK_PERF_DataFormatting_Enable";
                    break;

                // On/off settings sent to the library inverted
                case "261":
                    key = "CDSDK_SYM_Code39_StripStartStopChar";
                    // Stored as given but sent inverted: value 1 stores 1 and sends 0, value 0
                    // stores 0 and sends 1.
                    libraryValue = value == 1 ? 0 : 1;
                    break;
                case "262":
                    key = "CDSDK_SYM_Trioptic_StripStartStopChar";
                    libraryValue = value == 1 ? 0 : 1;
                    break;

                // Always stored and sent as disabled
                case "146":
                    key = "CDSDK_SYM_PharmaCode_Enable";
                    // These enable codes store and send 0 whatever the value, so the type cannot
                    // be switched on through a configuration entry.
                    storedValue = 0;
                    libraryValue = 0;
                    break;
                case "165":
                    key = "CDSDK_SYM_BC412_Enable";
                    storedValue = 0;
                    libraryValue = 0;
                    break;
                case "247":
                    key = "CDSDK_SYM_PharmaCode_ReverseDecoding";
                    // The flag is kept in preferences but the library always receives 0.
                    libraryValue = 0;
                    break;

                // Odd lengths are stored as 8
                case "204":
                    key = "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone";
                    // Even values are stored unchanged and odd ones as 8, while the library still
                    // gets the raw value: 7 stores 8 and sends 7, 6 stores and sends 6.
                    storedValue = value % 2 == 0 ? value : 8;
                    libraryValue = value;
                    break;

                // Settings stored and sent with their raw value
                case "200":
                    key = "CDSDK_SYM_Code39_Checksum";
                    // Raw-value codes are not collapsed to a flag: value 4 is stored and sent as
                    // 4, and a negative value passes through as well.
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "201":
                    key = "CDSDK_SYM_Interleaved2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "202":
                    key = "CDSDK_SYM_Codabar_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "209":
                    key = "CDSDK_SYM_DataMatrix_Polarity";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "210":
                    key = "CDSDK_SYM_QR_Mirror";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "211":
                    key = "CDSDK_SYM_Aztec_Polarity";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "212":
                    key = "CDSDK_SYM_GoCode_Polarity";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "214":
                    key = "CDSDK_SYM_GridMatrix_Polarity";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "215":
                    key = "CDSDK_SYM_DotCode_Polarity";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "239":
                    key = "CDSDK_SYM_Code11_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "241":
                    key = "CDSDK_SYM_MSIPlessey_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "243":
                    key = "CDSDK_SYM_PharmaCode_MinimumBars";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "244":
                    key = "CDSDK_SYM_PharmaCode_MaximumBars";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "245":
                    key = "CDSDK_SYM_PharmaCode_MinimumValue";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "246":
                    key = "CDSDK_SYM_PharmaCode_MaximumValue";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "500":
                    key = "CDSDK_SYM_Code39_MinimumLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "501":
                    key = "CDSDK_SYM_Codabar_MinimunLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "502":
                    key = "CDSDK_SYM_Code128_MinimumLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "503":
                    key = "CDSDK_SYM_Code93_MinimumLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "510":
                    key = "CDSDK_SYM_Iata2Of5_MinimunLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "511":
                    key = "CDSDK_SYM_MSIPlessey_MinimumLength";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "514":
                    key = "CDSDK_SYM_Straight2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "515":
                    key = "CDSDK_SYM_Iata2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "516":
                    key = "CDSDK_SYM_Matrix2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "517":
                    key = "CDSDK_SYM_NEC2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "518":
                    key = "CDSDK_SYM_HongKong2Of5_Checksum";
                    storedValue = value;
                    libraryValue = value;
                    break;
                case "811":
                    key = "cdsdk_format_output_option_validation";
                    storedValue = value;
                    libraryValue = value;
                    break;

                // Sent to the library without being stored
                case "359":
                case "360":
                case "361":
                case "362":
                    // These four codes leave key null, so nothing is stored, and the library
                    // receives flag, 0 or 1, rather than the raw value.
                    break;

                default:
                    // Unlisted codes return before any side effect: no preference write and no
                    // library call.
                    return;
            }
            if (key != null) {
                // key is null only for codes 359 to 362; every other listed code writes its
                // storedValue under its key through PrefUtil.
                PrefUtil.storeSettingsToPreferences(context, key, storedValue);
            }
            // Every code that gets here is one of the numeric case labels, so parseInt cannot
            // fail; the preference write happens before the library call.
            CortexDecoderLibrary.CRD_Set(Integer.parseInt(code), libraryValue);
        }
    }

    /**
     * Passes a string setting to the library and, if store is set, keeps it in the preferences.
     */
    private static void applyStringSetting(Context context, String code, String value, boolean store) {
        Log.i("Config Barcode:", code + " : " + value);
        // The library call runs before and regardless of store, so every string entry reaches the
        // library, including codes with no preference key; the value goes without a trailing zero
        // byte. A non-numeric code throws NumberFormatException here.
        CortexDecoderLibrary.CRD_Set(Integer.parseInt(code), convertArrayToByteBuffer(value.toCharArray()));
        if (store) {
            String key;
            switch (code) {
                case "803":
                    key = "CDSDK_PERF_DataParsing_DLParsing_String";
                    break;
                case "804":
                    key = "CDSDK_PERF_DataFormatting_String";
                    break;
                case "805":
                    key = "CDSDK_PERF_StrMatchReplace_String";
                    break;
                case "806":
                    key = "CDSDK_PERF_GS1Parsing_String";
                    break;
                case "807":
                    key = "CDSDK_PERF_UDIParsing_String";
                    break;
                case "808":
                    key = "CDSDK_PERF_ISOParsing_String";
                    break;
                case "809":
                    key = "CDSDK_PERF_ISO1Parsing_String";
                    break;
                default:
                    // Codes outside 803 to 809 were already sent to the library above but are
                    // never stored.
                    return;
            }
            // The unquoted value is stored as a string under the chosen key through PrefUtil.
            PrefUtil.storeSettingsToPreferences(context, key, value);
        }
    }

    /**
     * Extracts the license string from a license configuration string.
     *
     * @return the license string, or "InvalidString" for empty or too short input
     */
    public static String configurationLicParser(Context context, String inputString) {
        // Needs a non-blank input of at least 30 characters; anything else gives the literal
        // InvalidString, which callers must compare against. A null input throws
        // NullPointerException.
        if (!inputString.trim().equals("") && inputString.length() >= 30) {
            return inputStringToLicString(inputString);
        }
        return "InvalidString";
    }

    private static String inputStringToLicString(String inputString) {
        // Drops the first 4 and last 2 characters, then every occurrence of CDSDKLIC and every
        // double quote. Example: abcd"CDSDKLICxyz"ef trims to "CDSDKLICxyz" with its quotes and
        // ends as xyz. replace matches literally and a double quote has no special regex meaning,
        // so both steps are plain text removal.
        return inputString.substring(4, inputString.length() - 2).replace("CDSDKLIC", "").replaceAll("\"", "");
    }

    public static String makeAsciiString(byte[] bytes) {
        try {
            // Bytes above 127 are not valid ASCII and decode to the replacement character; the
            // fallback to the platform default charset is reached only if the ASCII charset name
            // is unsupported.
            return new String(bytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * Decodes the bytes with the given charset; "HEX" gives a lowercase hex dump instead.
     */
    public static String makeStringUsingCharset(byte[] bytes, String charset) {
        // The check ignores case, so hex and Hex also produce the dump; a null charset throws
        // NullPointerException here.
        if (charset.equalsIgnoreCase("HEX")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // %02x on a Byte prints its unsigned two-digit form, so (byte)0xFF becomes ff and
                // 0x0A becomes 0a; the pair gives 0aff, two characters per byte.
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        }
        try {
            // An unsupported charset name falls back to the platform default charset instead of
            // throwing, so the caller always receives a string.
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

}
