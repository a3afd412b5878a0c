/*
 * Sets up process-wide state when the app starts. It registers the Bootstrap icon sets and
 * configures the Universal Image Loader singleton with memory and disk caching before any screen
 * loads images. It also holds shared static values: a display-options preset for cached, fading-in
 * images; a sticker JSON string and coin count that start empty and at zero; and fixed version and
 * file-name constants.
 */
package com.taltato.wsemoji;

import android.app.Application;
import android.graphics.Bitmap;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class EmojiApplication extends Application {

    /**
     * One placeholder drawable covers loading, failure and empty URIs. RGB_565 stores 2 bytes per
     * pixel instead of the 4 used by ARGB_8888, halving bitmap memory, and the fade-in lasts 200
     * ms.
     */
    public static DisplayImageOptions OptionsWithCache = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.fui_ic_apple_white_24dp)
            .showImageOnFail(R.drawable.fui_ic_apple_white_24dp)
            .showImageForEmptyUri(R.drawable.fui_ic_apple_white_24dp)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .resetViewBeforeLoading(false)
            .displayer(new FadeInBitmapDisplayer(200))
            .build();
    public static String stickerJson = "";
    public static long coins = 0;

    public static final String VERSION = "SE01_";
    public static final String JSONFILE = "se1.json";

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceProvider.registerDefaultIconSets();
        // true prefers external storage for the cache directory.
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(),true);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPoolSize(50);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // LIFO loads the most recently requested images first, such as rows that have just
        // scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 3 * 1024 * 1024 gives a 3 MB LRU memory cache. Decoded images held in memory are capped
        // at 480x800 px.
        config.memoryCache(new LruMemoryCache(3 * 1024 * 1024));
        config.memoryCacheSize(5 * 1024 * 1024);
        config.memoryCacheExtraOptions(480, 800);
        config.memoryCacheSizePercentage(50);
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        // The disk cache is configured for 50 * 1024 * 1024 bytes (50 MB) and 500 files.
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCacheFileCount(500);
        // Cache file names are MD5 hashes of the image URIs, so every URI maps to a fixed-length
        // name that is valid as a file name.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.imageDownloader(new BaseImageDownloader(this));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        config.writeDebugLogs();
        // This must run before ImageLoader.getInstance() displays any image; doing it in
        // Application.onCreate runs it once per process.
        ImageLoader.getInstance().init(config.build());
    }
}
