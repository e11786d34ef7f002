/*
 * Pairs a RequestCallback with a new UsageMetrics created from the given transport, and stores the
 * request start time and a clock alongside them at construction.
 */
package app.metrics;

import app.callback.RequestCallback;
import app.timing.Clock;
import app.transport.MetricsTransport;
import app.usage.UsageMetrics;

public class TimedRequestWrapper implements RequestCallback {

    private final RequestCallback delegate;
    private final long requestStart;
    private final UsageMetrics metrics;
    private final Clock clock;

    public TimedRequestWrapper(RequestCallback wrapped,
                               MetricsTransport open, Clock clock,
                               long start) {
        this.delegate = wrapped;
        this.metrics = UsageMetrics.create(open);
        this.requestStart = start;
        this.clock = clock;
    }
}
