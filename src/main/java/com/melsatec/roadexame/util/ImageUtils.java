/*
 * Image helpers for photos and avatars. They launch a crop activity, save JPEGs, decode
 * downsampled bitmaps from files or content URIs, and render a detached view to a bitmap. Both
 * crop starters use request code 2, so the caller must know which one it started. The free crop
 * writes its result to CROP_TEMP_FILE, while the avatar crop returns the bitmap in the result
 * Intent. Each decoder first reads only the bounds, picks a power-of-two sample size, then decodes
 * for real.
 */
package com.melsatec.roadexame.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** 拍照、裁剪图片的保存目录 */
    public static String FILE_SAVEPATH = FileUtils.getSDPath() + "/kemu3/Portrait/";
    /** startPhotoZoom裁剪结果写入的文件(Uri) */
    public static String CROP_TEMP_FILE = "file://" + FILE_SAVEPATH + "crop_temp.jpg";

    /**
     * Shared by both crop starters, so onActivityResult cannot tell them apart by this code.
     */
    private static final int REQUEST_CROP = 2;

    private static Intent cropIntent(Uri uri) {
        // Devices without an activity for this action throw ActivityNotFoundException from
        // startActivityForResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read the source uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /** 自由比例裁剪，结果写入CROP_TEMP_FILE */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        // Ensures the directory exists before the crop activity writes its output there.
        new File(FILE_SAVEPATH).mkdirs();
        Intent intent = cropIntent(uri);
        // With EXTRA_OUTPUT set, the result is written to CROP_TEMP_FILE instead of being returned
        // as a bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.parse(CROP_TEMP_FILE));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** 头像1:1裁剪为200x200，结果放在返回Intent的"data"中 */
    public static void startPhotoZoom4Avatar(Activity activity, Uri uri) {
        Intent intent = cropIntent(uri);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Creates missing parent directories and writes a JPEG at the given quality (0–100). The
     * stream is closed even if compress throws.
     */
    public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options opt, int w, int h) {
        int size = 1;
        while (opt.outWidth / (size * 2) >= w && opt.outHeight / (size * 2) >= h) size *= 2;
        return size;
    }

    /** 读取图片并缩成w x h的缩略图 */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        BitmapFactory.decodeFile(filePath, opt);
        opt.inSampleSize = sampleSize(opt, w, h);
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        // extractThumbnail scales and centre-crops to exactly w x h. A missing or undecodable file
        // gives null.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
    }

    /** 按Uri读取图片，长边大于1280时按2的幂缩小 */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = ac.getContentResolver().openInputStream(uri);
        // This first pass reads only the dimensions and consumes the stream, so a second stream is
        // opened for the real decode.
        BitmapFactory.decodeStream(in, null, opt);
        in.close();
        int size = 1;
        while (Math.max(opt.outWidth, opt.outHeight) / size > 1280) size *= 2;
        opt.inSampleSize = size;
        opt.inJustDecodeBounds = false;
        in = ac.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opt);
        } finally {
            in.close();
        }
    }

    /** 把未显示的View测量布局后画成Bitmap(地图标注图标) */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets a view without a parent take its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) keeps createBitmap from rejecting a zero width or height when the view
        // measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
