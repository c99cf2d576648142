/*
 * Constructing one initializes the global Universal Image Loader once and rebuilds the shared
 * display options; both static fields stay null until the first construction.
 */
package com.prinonia.mintbike.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载（Universal Image Loader），构造时完成初始化
 */
public class ImageLoaderUtil {

    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    public ImageLoaderUtil(Context context) {
        imageLoader = ImageLoader.getInstance();
        // The isInited check makes later constructions skip init and only rebuild options.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
