/*
 * Wraps a ResponseHandler so each response first records its end time, status code and, when
 * present, content length and content type into UsageMetrics. The metrics are built before the
 * delegate runs, so they are recorded even if the delegate then throws.
 */
package app.metrics;

import app.timing.Clock;
import app.usage.UsageMetrics;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class MetricsResponseHandler<T> implements ResponseHandler<T> {

    private final ResponseHandler<? extends T> delegate;
    private final Clock clock;
    private final UsageMetrics metrics;

    public MetricsResponseHandler(ResponseHandler<? extends T> delegate, Clock clock, UsageMetrics metrics) {
        this.delegate = delegate;
        this.clock = clock;
        this.metrics = metrics;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        metrics.setResponseEndTime(clock.now());
        metrics.setStatusCode(response.getStatusLine().getStatusCode());
        Long responseLength = NetworkMetricsUtil.getContentLength(response);
        // A missing header leaves its metrics field unset rather than writing a default.
        if (responseLength != null) {
            metrics.setResponseBytes(responseLength);
        }
        String contentType = NetworkMetricsUtil.getContentType(response);
        if (contentType != null) {
            metrics.setContentType(contentType);
        }
        metrics.build();

        return delegate.handleResponse(response);
    }
}
