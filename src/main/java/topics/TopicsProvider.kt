package topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import h1.b_2
import ke.g_2
import ke.k0_2
import ke.x0_2
import p6.d_2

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
    ): d_2<GetTopicsResponse>

    /**
     * Each call hands getTopics to the block below and passes its response to the caller through
     * the returned d_2.
     */
    private class Api33Ext4JavaImpl(
        private val topicsManager: TopicsManager,
    ) : TopicsProvider() {

        override fun getTopicsAsync(request: GetTopicsRequest): d_2<GetTopicsResponse> {
            return b_2.c(g_2.b(k0_2.a(x0_2.c())) {
                topicsManager.getTopics(request)
            })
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
