package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Disk cache strategies of the app's image loads (Glide's). */
public final class CacheStrategy {
    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.AUTOMATIC;
    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
}
