/*
 * LRU cache of markup entries keyed by message ID. With LruCache's default size of one per entry,
 * maxSize is an entry count.
 */
package io.repro.android.message.markup;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import io.repro.android.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class MarkupMemoryCache extends LruCache {
    MarkupMemoryCache(int maxSize) {
        super(maxSize);
    }

    MarkupCacheEntry removeMessage(String messageId) {
        // Returns the removed entry, or null when nothing was cached.
        MarkupCacheEntry result = (MarkupCacheEntry) this.remove(messageId);
        if (result != null) {
            Logger.debug("MarkupStore: Removed cached message from memory cache. (ID: " + messageId + ")");
        }
        return result;
    }
}
