/*
 * Wraps an OutputStream and records request size and end time into a UsageMetrics. Each successful
 * write adds its byte count and reports the running total. close reports the total and the request
 * end time before closing the inner stream. An IOException from the inner stream records a
 * response end time, reports a failure through NetworkMetricsUtil and is rethrown.
 */
package app.metrics;

import app.timing.Clock;
import app.usage.UsageMetrics;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    private final OutputStream stream;
    UsageMetrics metrics;
    /**
     * Stays -1 until the first write, where Math.max turns it into 0 before adding. If nothing was
     * written, close reports no size.
     */
    long bytesWritten = -1;
    private final Clock clock;

    public CountingOutputStream(OutputStream stream, UsageMetrics metrics, Clock clock) {
        this.stream = stream;
        this.metrics = metrics;
        this.clock = clock;
    }

    @Override
    public void close() throws IOException {
        long postTime;
        if (bytesWritten != -1) {
            metrics.setRequestBytes(bytesWritten);
        }
        // The end time is recorded before the inner close, so it stands even if closing then
        // fails.
        postTime = clock.now();
        metrics.setRequestEndTime(postTime);

        try {
            stream.close();
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            stream.flush();
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void write(int b) throws IOException {
        try {
            stream.write(b);
            bytesWritten = Math.max(bytesWritten, 0) + 1;
            metrics.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        try {
            stream.write(buffer);
            bytesWritten = Math.max(bytesWritten, 0) + buffer.length;
            metrics.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer, int offest, int count) throws IOException {
        try {
            stream.write(buffer, offest, count);
            // Adds count, not buffer.length, so writing 10 bytes at offset 5 of a 100-byte array
            // adds 10.
            bytesWritten = Math.max(bytesWritten, 0) + count;
            metrics.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(clock.now());
            NetworkMetricsUtil.reportFailure(metrics);
            throw e;
        }
    }
}
