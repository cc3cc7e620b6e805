/*
 * Output stream filter that forwards writes to the wrapped stream and, after each piece, reports
 * the cumulative number of bytes written to a listener.
 */
package com.lanvavik.rando.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

    private final ByteCountListener listener;
    /**
     * Cumulative over the stream's life and never reset.
     */
    private long bytesWritten;

    public ProgressOutputStream(final OutputStream out, ByteCountListener listener) {
        super(out);
        this.listener = listener;
        bytesWritten = 0;
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {

        final int bufferLength = 10000;
        int written = 0;
        int remaining;
        int toWrite;

        while (count > written) {

            remaining = count - written;
            // Chunks hold at most 10000 bytes: writing 25000 bytes makes three writes of 10000,
            // 10000 and 5000, reporting 10000, 20000 and 25000.
            toWrite = remaining > bufferLength ? bufferLength : remaining;

            // Limit the number of bytes written at one time to provide smoother progress reports.
            out.write(buffer, offset + written, toWrite);

            written += toWrite;
            bytesWritten += toWrite;
            listener.reportBytes(bytesWritten);
        }
    }

    @Override
    public final void write(final int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten++;
        listener.reportBytes(bytesWritten);
    }
}
