/*
 * Wraps an InputStream and records response timing and byte counts into a UsageMetrics as data is
 * consumed. The start time is taken from the metrics at construction, and the end time is fixed at
 * end of stream or at close. The running byte total is pushed after each read or skip. Reaching
 * end of stream or closing the wrapper calls build() on the metrics. Any IOException from the
 * inner stream records the end time, reports a failure through NetworkMetricsUtil and is rethrown.
 */
package app.metrics;

import app.timing.Clock;
import app.usage.UsageMetrics;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {

    private final InputStream stream;
    private final UsageMetrics metrics;
    private final Clock clock;
    /**
     * -1 means unknown, in which case the first read or skip uses its own time as the start.
     */
    private long startTime;
    /**
     * Stays -1 until end of stream or close. It is set only once, so a close after end of stream
     * keeps the earlier time.
     */
    private long endTime = -1;
    /**
     * -1 means nothing has been counted yet; in that case close leaves the response byte count
     * untouched.
     */
    private long bytesRead = -1;

    public CountingInputStream(InputStream stream, UsageMetrics metric, Clock clock) {
        this.clock = clock;
        this.stream = stream;
        this.metrics = metric;
        // Taken from the metrics, so timing begins where the caller set the response start, not at
        // the first read.
        startTime = metrics.getResponseStartTime();
    }

    @Override
    public int available() throws IOException {
        try {
            return stream.available();
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        long timeOfClose = clock.now();
        // Keeps an end time already fixed by end of stream; otherwise the close time ends the
        // response.
        if (endTime == -1){
            endTime = timeOfClose;
        }
        try {
            stream.close();
            if (bytesRead != -1) {
                metrics.setResponseBytes(bytesRead);
            }
            if (startTime != -1) {
                metrics.setResponseStartTime(startTime);
            }
            metrics.setResponseEndTime(endTime);
            // build() is called on every successful close, whether or not end of stream already
            // called it.
            metrics.build();
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            int result = stream.read();
            long readTime = clock.now();
            if (startTime == -1){
                startTime = readTime;
            }
            // The first -1 fixes the end time and builds the metrics; every other result goes to
            // the byte count.
            if (result == -1 && endTime == -1) {
                endTime = readTime;
                metrics.setResponseEndTime(readTime);
                metrics.build();
            } else {
                // The -1 sentinel becomes 0 before the first increment, so the first byte reports
                // 1.
                if (bytesRead == -1) bytesRead = 0;
                bytesRead++;
                metrics.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    /**
     * Rewinds only the inner stream, so bytes read again after a reset are counted again.
     */
    @Override
    public void reset() throws IOException {
        try {
            stream.reset();
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            long skipped = stream.skip(byteCount);
            long skippedTime = clock.now();
            if (startTime == -1){
                startTime = skippedTime;
            }
            if (skipped == -1 && endTime == -1) {
                endTime = skippedTime;
                metrics.setResponseEndTime(skippedTime);
            } else {
                if (bytesRead == -1) bytesRead = 0;
                bytesRead += skipped;
                metrics.setResponseBytes(bytesRead);
            }

            return skipped;
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        try {
            int result = stream.read(buffer, offset, count);
            long timeOfRead = clock.now();
            if (startTime == -1){
                startTime = timeOfRead;
            }
            if (result == -1 && endTime == -1) {
                endTime = timeOfRead;
                metrics.setResponseEndTime(endTime);
                metrics.build();
            } else {
                if (bytesRead == -1) bytesRead = 0;
                // Adds the number of bytes this call returned. For example, reads of 8192 and then
                // 100 bytes report 8192, then 8292.
                bytesRead += result;
                metrics.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            int result = stream.read(buffer);
            long timeOfRead = clock.now();
            if (startTime == -1){
                startTime = timeOfRead;
            }
            if (result == -1 && endTime == -1) {
                endTime = timeOfRead;
                metrics.setResponseEndTime(endTime);
                metrics.build();
            } else {
                if (bytesRead == -1) bytesRead = 0;
                bytesRead += result;
                metrics.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }
}
