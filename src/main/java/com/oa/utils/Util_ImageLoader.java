/*
 * Sets up the global ImageLoader with one default display policy: images are cached on disk but
 * not in memory, and a placeholder drawable stands in for empty URIs and failed loads. MyFragment
 * and MyFragmentActivity call it from onCreate, before any image is shown.
 */
package com.oa.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.oa.activity.R;

public class Util_ImageLoader {

	public static void initImageLoader(Context context) {
        // 初始化ImageLoader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).showImageForEmptyUri(R.drawable.zanwutupian)
                .showImageOnFail(R.drawable.zanwutupian).build();

        // Five loader threads at priority 4 (NORM_PRIORITY 5 minus 1) take tasks newest-first, so
        // the latest requested images load before older ones. The LRU memory cache holds 2 * 1024
        // * 1024 = 2097152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(defaultOptions).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }
}
