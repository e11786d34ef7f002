package topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

/**
 * Exposes [TopicsManager] through futures.
 */
abstract class TopicsProvider {
    /**
     * Returns topics asynchronously.
     *
     * @param request the request configuration
     */
    abstract fun getTopicsAsync(
        request: GetTopicsRequest,
    ): ListenableFuture<GetTopicsResponse>

    /**
     * Each call hands getTopics to the block below and passes its response to the caller through
     * the returned future.
     */
    private class Api33Ext4JavaImpl(
        private val topicsManager: TopicsManager,
    ) : TopicsProvider() {

        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            return CoroutineScope(Dispatchers.Default).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }

    companion object {
        /**
         * Builds a [TopicsProvider] instance, or returns null when no [TopicsManager] is available.
         *
         * @param context the context used to access system services
         */
        @JvmStatic
        fun fromContext(context: Context): TopicsProvider? =
            TopicsManager.obtain(context)?.let {
                // Null from obtain gives a null provider, so callers must handle the absent case.
                Api33Ext4JavaImpl(it)
            }
    }
}
