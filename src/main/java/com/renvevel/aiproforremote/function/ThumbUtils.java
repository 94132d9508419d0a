package com.renvevel.aiproforremote.function;

/**
 * Thumbnail helper object. Its users only create it; the thumbnails themselves come from
 * ThumbnailCache, Thumbnailer and util.thumbnail.
 */
public class ThumbUtils {
}
