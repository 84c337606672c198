/*
 * Builds image display options that keep loaded images in both the memory cache and the disk
 * cache, so a logo shown again can come from the cache.
 */
package com.zenroto.loan.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the bank logos.
 */
public class ImageOptionsFactory {

    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
