/*
 * Callbacks CacheCleaner uses to report computed sizes and finished deletions.
 */
package app.storage;

public interface CacheListener {
    void onSizeComputed(long totalSize, long cacheSize);
    void onCacheCleared();
    void onAllCleared();
}
