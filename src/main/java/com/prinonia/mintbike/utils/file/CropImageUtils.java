/*
 * Starts the camera, gallery picker and crop activities and, once the caller forwards its
 * onActivityResult here, hands a local file path to an OnResultListener. The singleton remembers
 * where the camera and crop activities were told to write, because they put their output in the
 * EXTRA_OUTPUT file instead of returning it; gallery picks are copied into a cache file first.
 * newImageFile creates every file, in the external cache or the internal one when that is missing.
 */
package com.prinonia.mintbike.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、从相册选图、裁剪。结果回到界面的onActivityResult，再交给本类的onActivityResult分发。
 * 请求码不用107/108（故障上报扫码用的请求码）。
 */
public class CropImageUtils {

    /**
     * Request codes for the three launches; they must differ from any other code the same activity
     * handles, since onActivityResult matches on them alone.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
    private static final int REQUEST_CODE_SELECT_PICTURE = 1002;
    private static final int REQUEST_CODE_CROP_PICTURE = 1003;
    private static final int CROP_SIZE = 300;

    private static CropImageUtils instance;
    /**
     * Set by takePhoto and cropPicture before launching and read back in onActivityResult; a later
     * launch of the same kind overwrites it.
     */
    private String takePhotoPath;
    private String cropPicturePath;

    public static synchronized CropImageUtils getInstance() {
        if (instance == null) {
            instance = new CropImageUtils();
        }
        return instance;
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    public void takePhoto(Activity activity) {
        File photo = newImageFile(activity, "photo_");
        // The camera's result intent may carry no data when EXTRA_OUTPUT is set, so the path is
        // kept here for takePhotoFinish.
        takePhotoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, photo));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 裁剪成正方形，结果写到缓存目录的新文件
     */
    public void cropPicture(Activity activity, String path) {
        File crop = newImageFile(activity, "crop_");
        cropPicturePath = crop.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFor(activity, new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // With return-data false the crop activity writes to EXTRA_OUTPUT rather than returning a
        // bitmap, which is why the result comes from cropPicturePath.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 OnResultListener listener) {
        // Cancelled or failed results are dropped without calling the listener; unknown request
        // codes fall to default, so every result can be forwarded here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                listener.takePhotoFinish(takePhotoPath);
                break;
            case REQUEST_CODE_SELECT_PICTURE:
                // A pick without a data uri, or one whose copy fails, calls no listener method.
                if (data != null && data.getData() != null) {
                    String path = copyToFile(activity, data.getData());
                    if (path != null) {
                        listener.selectPictureFinish(path);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PICTURE:
                listener.cropPictureFinish(cropPicturePath);
                break;
            default:
                break;
        }
    }

    /**
     * 选中的图片（content或file地址）复制到缓存目录，返回文件路径
     */
    private String copyToFile(Context context, Uri uri) {
        File file = newImageFile(context, "select_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Returning here still runs the finally block, where close ignores the null streams.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks, writing only the n bytes each read returned, until read
            // reports end of stream with -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Closes quietly: null is ignored and a close failure is only logged, so one stream failing
     * doesn't stop the other closing.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File newImageFile(Context context, String prefix) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The name is the prefix, the current milliseconds and .jpg, so a call made later gets a
        // new file instead of overwriting the last one.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Android 7.0起不能把file地址交给其他应用，改用FileProvider（见AndroidManifest与res/xml/crop_image_paths.xml）
     */
    private static Uri uriFor(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider and must match the provider
            // declared for this app, or getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public interface OnResultListener {
        void takePhotoFinish(String path);

        void selectPictureFinish(String path);

        void cropPictureFinish(String path);
    }
}
